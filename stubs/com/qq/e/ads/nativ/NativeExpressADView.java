// Stand-in for the GDT ad SDK's NativeExpressADView (a loaded native ad's view). The stand-in
// never delivers one; the class is here for the types the app uses.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}

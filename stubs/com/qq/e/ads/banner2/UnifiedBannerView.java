// Stand-in for the GDT ad SDK's UnifiedBannerView: an empty view; loadAD() ends in onNoAD on the
// main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        AdError.postNoAd(error -> {
            if (listener != null) {
                listener.onNoAD(error);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}

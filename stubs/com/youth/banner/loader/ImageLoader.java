// Stand-in for the banner library's (com.youth.banner 1.x) image loader base: the abstract base
// alone, which the app's PicassoImageLoader extends.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

// Replacement for the image-picker library's ImageLoader interface (com.lcw.library.imagepicker):
// how the picker shows thumbnails and previews; the app supplies GlideImageLoader.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}

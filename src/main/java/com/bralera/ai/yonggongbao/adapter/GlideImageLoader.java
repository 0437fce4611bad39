/*
 * Supplies the image picker library's ImageLoader using Glide, with two fixed option sets built
 * once in the constructor. Thumbnails use cropped, lower-memory decoding with an app icon
 * placeholder, while previews bypass the memory cache and keep the image uncropped.
 * clearMemoryCache empties Glide's in-memory cache through the application context.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.widget.ImageView;

import cn.bmob.v3.Bmob;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bralera.ai.yonggongbao.R;
import com.lcw.library.imagepicker.utils.ImageLoader;

public class GlideImageLoader implements ImageLoader {

    private RequestOptions mOptions;
    private RequestOptions mPreOptions;

    public GlideImageLoader() {
        // RGB_565 uses 2 bytes per pixel instead of 4. The app icon is shown while loading and
        // when the load fails.
        mOptions = new RequestOptions()
                .centerCrop()
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.mipmap.app_icon_512)
                .error(R.mipmap.app_icon_512);

        // Preview images skip the memory cache and have no crop or placeholder, so the full image
        // appears once it is decoded.
        mPreOptions = new RequestOptions()
                .skipMemoryCache(true)
                .error(R.mipmap.app_icon_512);
    }

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(mOptions)
                .into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(mPreOptions)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // The application context comes from Bmob, so no ImageView is needed here. Glide requires
        // clearMemory to be called on the main thread.
        Glide.get(Bmob.getApplicationContext()).clearMemory();
    }
}

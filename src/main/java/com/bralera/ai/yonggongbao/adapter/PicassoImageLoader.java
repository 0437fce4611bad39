/*
 * Loads banner images with Picasso from the path's string form, scaled to fit the ImageView.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // An empty path string loads nothing, so the ImageView keeps its previous content.
        if(!TextUtils.isEmpty(path.toString())) {
            //Picasso 传入String路径加载图片
            Picasso.with(context)
                    .load(path.toString())
                    .fit()
                    .into(imageView);
        }
    }

}

// Replacement for the image-picker library's ImagePicker (com.lcw.library.imagepicker): the
// settings singleton and its builder chain. start() opens ImagePickerActivity, which answers
// RESULT_OK with the chosen absolute paths as an ArrayList<String> extra "selectItems".
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.lcw.library.imagepicker.utils.ImageLoader;

public class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private String title = "";
    private int maxCount = 1;
    private ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setTitle(String title) { this.title = title; return this; }

    /** Accepted for the callers' sake; this replacement has no camera entry. */
    public ImagePicker showCamera(boolean show) { return this; }

    public ImagePicker showImage(boolean show) { return this; }

    /** Accepted for the callers' sake; this replacement lists images only. */
    public ImagePicker showVideo(boolean show) { return this; }

    public ImagePicker setSingleType(boolean single) { return this; }

    public ImagePicker setMaxCount(int maxCount) { this.maxCount = Math.max(1, maxCount); return this; }

    public ImagePicker setImageLoader(ImageLoader loader) { this.imageLoader = loader; return this; }

    public String getTitle() { return title; }

    public int getMaxCount() { return maxCount; }

    public ImageLoader getImageLoader() { return imageLoader; }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}

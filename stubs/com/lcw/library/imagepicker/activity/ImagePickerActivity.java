// Replacement for the image-picker library's picking screen (com.lcw.library.imagepicker): a grid,
// built in code, of the jpg/jpeg/png files of the shared Pictures folder, newest first, shown
// through the configured ImageLoader. A tap toggles a picture (up to the max count); 确定 answers
// RESULT_OK with their absolute paths as the ArrayList<String> extra "selectItems".
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImagePickerActivity extends Activity {
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private TextView titleView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listImages();
        final ImagePicker picker = ImagePicker.getInstance();
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(24, 0, 0, 0);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> finishWithSelection());
        bar.addView(done);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() { return images.size(); }

            @Override
            public Object getItem(int position) { return images.get(position); }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImagePickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    ImageView image = new ImageView(ImagePickerActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView mark = new TextView(ImagePickerActivity.this);
                    mark.setTextColor(Color.WHITE);
                    mark.setBackgroundColor(0xFF1AAD19);
                    mark.setPadding(12, 4, 12, 4);
                    cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                String path = images.get(position);
                ImageLoader loader = picker.getImageLoader();
                if (loader != null) {
                    loader.loadImage((ImageView) cell.getChildAt(0), path);
                }
                int order = selected.indexOf(path);
                TextView mark = (TextView) cell.getChildAt(1);
                mark.setText(String.valueOf(order + 1));
                mark.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        grid.setEmptyView(empty);
        setContentView(root);
        updateTitle();
    }

    private void listImages() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        ArrayList<File> found = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    found.add(f);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : found) {
            images.add(f.getAbsolutePath());
        }
    }

    private void toggle(String path) {
        int max = ImagePicker.getInstance().getMaxCount();
        if (!selected.remove(path)) {
            if (selected.size() >= max) {
                Toast.makeText(this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        titleView.setText(ImagePicker.getInstance().getTitle() + " (" + selected.size() + "/"
                + ImagePicker.getInstance().getMaxCount() + ")");
    }

    private void finishWithSelection() {
        if (selected.isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, new ArrayList<>(selected)));
        finish();
    }
}

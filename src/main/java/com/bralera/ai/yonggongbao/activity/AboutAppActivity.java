/*
 * Shows the installed app's version name on a screen with no title bar, plus a back button that
 * closes the screen. onCreate sets up the window, binds the views, then fills in the version text
 * read from the package manager.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;

public class AboutAppActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AboutAppActivity";

    private TextView mCurrentVersionTextView = null;

    private ImageView mBackImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_about_app);

        // initView has to run first because initData writes into the TextView that initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        mCurrentVersionTextView = findViewById(R.id.current_version_textView);
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
    }

    private void initData() {
        String version = getVersionName();
        Log.i(TAG, "version is " + version);

        // The version is shown with a "V" prefix, e.g. versionName "1.2.0" is displayed as
        // "V1.2.0".
        mCurrentVersionTextView.setText("V" + version);
    }

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package; flags 0 asks for only the basic PackageInfo fields,
            // which include versionName.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so every other id falls through to default.
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // System.gc is only a hint to the VM to collect; it does not force a collection.
        System.gc();
    }
}

/*
 * Shows a fixed layout and loads no data. Its only behavior is the back image, which closes the
 * screen and returns to the activity that opened it.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bralera.ai.yonggongbao.R;

/**
 * 劳务合同功能介绍：静态说明页，返回按钮关闭
 */
public class ContractIntroduceActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ContractIntroduce";

    private ImageView mBackImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because the platform
        // throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contract_introduce);
        initView();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so other views never arrive here.
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Static rules screen with no title bar: it only inflates its layout and wires a back button that
 * finishes the activity. initData is empty, so all content comes from the layout itself.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bralera.ai.yonggongbao.R;

public class AwardRuleActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AwardRuleActivity";

    private ImageView mBackImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_award_rule);

        initView();
        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // The back image is the only view given this listener.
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

        System.gc();
    }
}

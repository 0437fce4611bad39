/*
 * Shows the user-agreement consent screen and records the user's choice in GlobalInfo. Opening the
 * screen clears the first-login flag whatever the user then does. Agree stores true and closes
 * this screen. Disagree opens a confirmation dialog: cancel only dismisses it, while confirm
 * stores false and closes every activity in the task. The privacy-policy text opens
 * PrivacyPolicyActivity.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.dialog.MessageDialog;

public class UserConcealActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "UserConcealActivity";

    private ImageView mBackImageView = null;
    private TextView mPrivacyPolicyTv = null;

    private Button mAgreeButton = null;
    private Button mNoAgreeButton = null;
    /**
     * Holds the dialog returned by MessageDialog.show so that the dialog's own button listeners
     * can dismiss it.
     */
    private Dialog mTipsDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_conceal);
        initView();
        initData();
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mPrivacyPolicyTv = (TextView) findViewById(R.id.privacy_policy_tv);
        mPrivacyPolicyTv.setOnClickListener(this);
        mAgreeButton = (Button) findViewById(R.id.agree_btn);
        mAgreeButton.setOnClickListener(this);
        mNoAgreeButton = (Button) findViewById(R.id.no_agree_btn);
        mNoAgreeButton.setOnClickListener(this);
    }

    private void initData() {
        // Runs on every creation, so just opening this screen clears the first-login flag, even if
        // the user leaves without choosing.
        GlobalInfo.setFirstLogin(this, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                // Going back records no choice, so the stored consent value stays as it was.
                finish();
                break;
            case R.id.no_agree_btn:
                // The first listener goes with the button_cancel label and only closes the dialog;
                // the second goes with button_sure and confirms the refusal.
                mTipsDialog = MessageDialog.show(UserConcealActivity.this, "很抱歉，不同意用户协议将无法使用我们的APP，是否不同意？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTipsDialog != null) {
                            mTipsDialog.dismiss();
                        }
                    }
                }, R.string.button_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTipsDialog != null) {
                            mTipsDialog.dismiss();
                        }
                        // The refusal is stored before any activity closes, so the stored value is
                        // set by the time the app's screens are gone.
                        GlobalInfo.setAgreeUserConceal(UserConcealActivity.this, false);
                        finish();
                        // finishAffinity also finishes the activities below this one in the task,
                        // so confirming the refusal leaves none of the app's screens open.
                        finishAffinity();
                    }
                }, R.string.button_sure);
                break;
            case R.id.agree_btn:
                // Only this path stores consent as true; the screen then closes and returns to
                // whatever opened it.
                GlobalInfo.setAgreeUserConceal(this, true);
                finish();
                break;
            case R.id.privacy_policy_tv:
                startActivity(new Intent(UserConcealActivity.this, PrivacyPolicyActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

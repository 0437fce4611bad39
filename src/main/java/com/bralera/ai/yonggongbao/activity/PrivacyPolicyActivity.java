/*
 * Shows the privacy policy with a link to the user agreement and agree and disagree buttons, and
 * records the choice through GlobalInfo. Opening the screen clears the first-login flag at once.
 * Agreeing stores true and closes the screen. Disagreeing asks for confirmation through
 * MessageDialog, and if the user confirms it stores false and closes this activity along with the
 * ones below it in the task.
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

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PrivacyPolicyActivity";

    private ImageView mBackImageView = null;

    private TextView mUserAgreementTv = null;

    private Button mAgreeButton = null;

    private Button mNoAgreeButton = null;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it; assigned from the value
     * MessageDialog.show returns.
     */
    private Dialog mTipsDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);

        initView();

        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //返回按钮
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        //用户协议链接
        mUserAgreementTv = (TextView) findViewById(R.id.user_agreement_tv);
        mUserAgreementTv.setOnClickListener(this);

        //同意按钮
        mAgreeButton = (Button) findViewById(R.id.agree_btn);
        mAgreeButton.setOnClickListener(this);

        //不同意按钮
        mNoAgreeButton = (Button) findViewById(R.id.no_agree_btn);
        mNoAgreeButton.setOnClickListener(this);
    }

    private void initData() {
        // Runs on every open, so the first-login flag is cleared even if the user leaves without
        // choosing.
        GlobalInfo.setFirstLogin(this,false);
    }

    /**
     * 监听点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView:{
                finish();
            }break;
            case R.id.user_agreement_tv:{
                // Opens the agreement page on top, and this screen stays beneath it.
                startActivity(new Intent(PrivacyPolicyActivity.this, UserConcealActivity.class));

            }break;
            case R.id.agree_btn:{
                GlobalInfo.setAgreePrivacyPolicy(PrivacyPolicyActivity.this, true);
                finish();
            }break;
            case R.id.no_agree_btn:{
                // The listener passed before R.string.button_cancel only closes the dialog; the
                // one before R.string.button_sure records the refusal and exits.
                mTipsDialog = MessageDialog.show(PrivacyPolicyActivity.this, "很抱歉，不同意隐私政策将无法使用我们的APP，是否不同意？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTipsDialog != null){
                            mTipsDialog.dismiss();
                        }
                    }
                }, R.string.button_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTipsDialog != null){
                            mTipsDialog.dismiss();
                        }

                        GlobalInfo.setAgreePrivacyPolicy(PrivacyPolicyActivity.this, false);
                        finish();
                        // finish closes this screen, and finishAffinity also closes the activities
                        // below it in the task, so the app exits instead of returning to the
                        // caller.
                        finishAffinity();
                    }
                }, R.string.button_sure);
            }break;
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

/*
 * Lets a signed-in user type a question and save it as a new record on the Bmob backend, and shows
 * a banner ad when ads are enabled. onCreate inflates the layout and wires the back and submit
 * views. A submit click checks that the text is not blank, then gotoAsk builds the record and
 * saves it asynchronously, closing the screen only on success. Each onResume rebuilds the banner
 * through getBanner, and onDestroy detaches and destroys it.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.IDCardHandleLists;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;


/**
 * Serves as its own click listener and as the listener for the banner's ad events.
 */
public class UserAskActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {

    private static final String TAG = "UserAskActivity";

    private ImageView mBackImageView = null;
    private EditText mAskContentEditText = null;
    private Button mAskButton = null;
    /**
     * Parent view for the banner; getBanner keeps at most one banner view in it at a time.
     */
    private ViewGroup mBannerContainer = null;
    /**
     * Null until the first onResume with ads enabled; replaced with a fresh view on every later
     * resume.
     */
    private UnifiedBannerView mUnifiedBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_ask);
        //初始化
        initView();
        initData();
    }

    private void initView(){
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mAskContentEditText = (EditText) findViewById(R.id.ask_content_EditText);
        mAskButton = (Button) findViewById(R.id.ask_Button);
        mAskButton.setOnClickListener(this);
        mBannerContainer = (ViewGroup) this.findViewById(R.id.adcontent);
    }

    private void initData(){


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.ask_Button:
                // Text that is empty or made only of spaces is rejected here.
                if(TextUtils.isEmpty(mAskContentEditText.getText().toString().trim())){
                    Toast.makeText(UserAskActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    gotoAsk();
                }
                break;
        }
    }

    private void gotoAsk(){
        IDCardHandleLists question = new IDCardHandleLists();
        question.setUserPhone(GlobalInfo.getUserPhone(this));
        question.setTitle("网友咨询，请大家帮忙！");
        // The untrimmed text is saved, so leading and trailing spaces are kept; trim is used only
        // for the blank check in onClick.
        question.setContent(mAskContentEditText.getText().toString());
        question.setAuthority(false);
        // The save runs in the background and reports back through done, with an objectId on
        // success or a non-null exception on failure.
        question.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if(e==null){
                    Toast.makeText(UserAskActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful save, so on failure the typed text
                    // stays in place for another try.
                    finish();
                }else{
                    Toast.makeText(UserAskActivity.this, "提交失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is reloaded on every resume, not just the first, whenever Tools.isShowAd
        // allows it.
        if(Tools.isShowAd()) {
            getBanner().loadAD();
        }
    }

    /**
     * 获取Banner广告
     */
    private UnifiedBannerView getBanner() {
        // The old banner is removed and destroyed before a new one is built, so repeated resumes
        // do not stack banners in the container.
        if (mUnifiedBannerView != null) {
            mBannerContainer.removeView(mUnifiedBannerView);
            mUnifiedBannerView.destroy();
        }
        mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_TENCENT_AD_APP_ID", "YOUR_TENCENT_BANNER_POS_ID", this);
        mBannerContainer.addView(mUnifiedBannerView, getUnifiedBannerLayoutParams());
        return mUnifiedBannerView;
    }

    /**
     * 设置广告条的宽高
     * 宽度：手机屏幕的宽度
     * 高度：宽度 / 6.4
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Example: on a screen 1080 px wide, the height is Math.round(1080 / 6.4f) =
        // Math.round(168.75) = 169 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    /**
     * With no ad to show, nothing is done and the empty banner view stays in the container.
     */
    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerContainer != null) {
            // The banner is detached from the container first and then destroyed, and the field is
            // cleared so the stale view is no longer held.
            mBannerContainer.removeAllViews();
            if(mUnifiedBannerView!=null) {
                mUnifiedBannerView.destroy();
                mUnifiedBannerView = null;
            }
        }
        System.gc();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

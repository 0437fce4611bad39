/*
 * Collects an ID card number and hands it to BelongIdCardResultActivity, finishing itself so the
 * result screen replaces it. It also shows a tappable image that opens HtmlCreditReportActivity
 * with a URL read from GlobalInfo when the screen is created. On each onResume, if
 * Tools.isShowAd() is true, any existing banner is torn down and a fresh UnifiedBannerView is
 * added to the adcontent container and loaded. onDestroy clears the container and destroys the
 * banner; the ad callbacks only log or do nothing.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.content.Intent;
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

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class BelongIdCardCheckActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {
    private static final String TAG = "BelongIdCardCheck";

    private ImageView mBackImageView = null;

    private EditText mInputIdCardNumberEditText = null;

    private Button mCheckButton = null;

    private ImageView mTuiAADImageView = null;
    /**
     * Empty until initData fills it; while it is empty, tapping the image does nothing.
     */
    private String mTuiAADurl = "";

    private ViewGroup mBannerContainer = null;
    /**
     * Holds the current banner; getBanner removes and destroys the previous one before adding a
     * new one, so the container holds at most one of these banners.
     */
    private UnifiedBannerView mUnifiedBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_belong_idcard_positon);

        initView();
        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mInputIdCardNumberEditText = findViewById(R.id.id_card_number_EditText);
        mCheckButton = findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);
        mTuiAADImageView = findViewById(R.id.tuia_iv);
        mTuiAADImageView.setOnClickListener(this);
        mBannerContainer = findViewById(R.id.adcontent);
    }

    private void initData() {
        // Read once at creation, so a change to the stored URL is not seen until the screen is
        // opened again.
        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.check_button:
                gotoCheckIdCard();
                break;
            case R.id.tuia_iv:
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent intent = new Intent(BelongIdCardCheckActivity.this, HtmlCreditReportActivity.class);
                    // HtmlCreditReportActivity reads the URL under this key.
                    intent.putExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD", mTuiAADurl);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void gotoCheckIdCard() {
        String idCardNumber = mInputIdCardNumberEditText.getText().toString();
        // Only empty input is rejected; no length or format check is made, so any non-empty text
        // is passed to the result screen.
        if (TextUtils.isEmpty(idCardNumber)) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(BelongIdCardCheckActivity.this, BelongIdCardResultActivity.class);
        // This key must match the one BelongIdCardResultActivity reads in its initData.
        intent.putExtra("PREFERENCES_GLOBAL_IDCARD_NUMBER_BELONG", idCardNumber);
        startActivity(intent);

        // Finishing here means that pressing back on the result screen skips this input screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen rebuilds and reloads the banner.
        if (Tools.isShowAd()) {
            getBanner().loadAD();
        }
    }

    private UnifiedBannerView getBanner() {
        if (this.mUnifiedBannerView != null) {
            // The old banner is detached and destroyed before its replacement is created, so
            // banners do not pile up in the container across resumes.
            this.mBannerContainer.removeView(this.mUnifiedBannerView);
            this.mUnifiedBannerView.destroy();
        }

        this.mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", this);
        this.mBannerContainer.addView(this.mUnifiedBannerView, getUnifiedBannerLayoutParams());

        return this.mUnifiedBannerView;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Height is width divided by 6.4, e.g. a 1080 px wide screen gives 168.75, rounded to a
        // 169 px banner.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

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

        // The container is set in initView; the banner is destroyed and the field cleared only
        // inside this check.
        if (this.mBannerContainer != null) {
            this.mBannerContainer.removeAllViews();
            if (this.mUnifiedBannerView != null) {
                this.mUnifiedBannerView.destroy();
                this.mUnifiedBannerView = null;
            }
        }

        System.gc();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}

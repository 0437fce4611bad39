/*
 * Takes the ID number passed in the intent, looks it up through AuthService on worker threads and
 * shows the area, sex and birthday it gets back. MyHandler runs the steps, keyed on message.arg1:
 * 1000 starts the primary request; 1001 stops after an empty reply; 1002 shows the primary result;
 * 1003 starts the fallback getIdCardInfoByJS lookup; and 1004 shows the fallback result, or else
 * shows a toast, opens HtmlCreditReportActivity and finishes. Worker threads only store a parsed
 * JSONObject in a field and post the next code. All dialog and view updates happen in
 * handleMessage, on the thread that created the handler. The banner ad is rebuilt on each resume
 * when Tools.isShowAd() is true and torn down in onDestroy.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BelongIdCardResultActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {
    private static final String TAG = "BelongIdCardResult";

    private ImageView mBackImageView = null;

    /**
     * If the extras lack this key, getString returns the "" default and the lookup is still
     * started with an empty number.
     */
    private String mIdNumber = "";

    private Dialog mLoadProgressDialog = null;
    /**
     * Created in initData on the main thread, so the no-arg Handler binds to the main looper and
     * worker threads can post UI work back through it.
     */
    private MyHandler mMyHandler = null;
    /**
     * Written by the primary worker thread before it posts 1002, and read only in the 1002 branch.
     */
    private JSONObject mJsonResult = null;

    private TextView mAreaTextView = null;
    private String mArea = "";

    private TextView mSexTextView = null;
    private String mSex = "";

    private TextView mBirthdayTextView = null;
    private String mBirthday = "";

    private Button mSureButton = null;

    private ViewGroup mBannerContainer = null;
    private UnifiedBannerView mUnifiedBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_belong_id_card_result);

        initView();
        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mAreaTextView = findViewById(R.id.belong_area_textView);
        mSexTextView = findViewById(R.id.belong_sex_textView);
        mBirthdayTextView = findViewById(R.id.belong_birthday_textView);
        mSureButton = findViewById(R.id.sure_button);
        mSureButton.setOnClickListener(this);

        mBannerContainer = findViewById(R.id.adcontent);
    }

    private void initData() {
        mLoadProgressDialog = LoadProgress.createDialog(this, "处理中...");
        mMyHandler = new MyHandler();

        // Without extras no message is sent: no request runs, the dialog never appears and the
        // fields stay blank.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mIdNumber = getIntent().getExtras().getString("PREFERENCES_GLOBAL_IDCARD_NUMBER_BELONG", "");
            Log.i(TAG, "mIdNumber is" + mIdNumber);

            Message message = new Message();
            message.arg1 = 1000;
            mMyHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            // Confirming and going back both just close the screen.
            case R.id.sure_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 处理消息的handler类
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes run in this order: 1000, then 1001 or 1002 or 1003, with 1003 always followed
            // by 1004.
            switch (msg.arg1) {
                case 1000: {
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }

                    // The AuthService call runs off the main thread; its outcome reaches the UI
                    // only through the posted message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = AuthService.getIdCardRequest(mIdNumber);
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    mJsonResult = new JSONObject(result);
                                    if (mJsonResult != null) {
                                        // Only the string "200" counts as success; any other
                                        // value, including a missing key (read as ""), goes to the
                                        // fallback lookup.
                                        if (mJsonResult.optString("resultcode", "").equals("200")) {
                                            Message message = new Message();
                                            message.arg1 = 1002;
                                            mMyHandler.sendMessage(message);
                                        } else {
                                            Message message = new Message();
                                            message.arg1 = 1003;
                                            mMyHandler.sendMessage(message);
                                        }
                                    } else {
                                        Message message = new Message();
                                        message.arg1 = 1001;
                                        mMyHandler.sendMessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not JSON also moves on to the fallback lookup.
                                    Message message = new Message();
                                    message.arg1 = 1003;
                                    mMyHandler.sendMessage(message);
                                }
                            } else {
                                // TextUtils.isEmpty covers both null and "", so either reply ends
                                // the flow at 1001 with no fallback and blank fields.
                                Message message = new Message();
                                message.arg1 = 1001;
                                mMyHandler.sendMessage(message);
                            }
                        }
                    }).start();

                    break;
                }
                case 1001: {
                    // Dismissing only while the dialog is showing avoids dismissing a dialog that
                    // was never shown.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                }
                case 1002: {
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }

                    // The primary reply nests its values in a "result" object under the keys area,
                    // sex and birthday.
                    mArea = mJsonResult.optJSONObject("result").optString("area");
                    mAreaTextView.setText(mArea);

                    mSex = mJsonResult.optJSONObject("result").optString("sex");
                    mSexTextView.setText(mSex);

                    mBirthday = mJsonResult.optJSONObject("result").optString("birthday");
                    mBirthdayTextView.setText(mBirthday);

                    break;
                }
                case 1003: {
                    // The progress dialog stays up during the fallback and is dismissed only when
                    // 1004 arrives.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored in a field for the 1004 branch, which reads it on the main
                            // thread after this message is handled.
                            mResultByJS = AuthService.getIdCardInfoByJS(mIdNumber);

                            Message message = new Message();
                            message.arg1 = 1004;
                            mMyHandler.sendMessage(message);
                        }
                    }).start();
                    break;
                }
                case 1004: {
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }

                    // If the fallback returned null, the dialog is dismissed and nothing else
                    // happens, so the fields stay blank.
                    if (mResultByJS != null) {
                        String msgJS = mResultByJS.optString("msg", "");

                        // The fallback reports success with msg "ok"; any other msg, including a
                        // missing one (read as ""), is shown in the toast.
                        if (msgJS.equals("ok")) {
                            mArea = mResultByJS.optJSONObject("result").optString("area");
                            mAreaTextView.setText(mArea);

                            mSex = mResultByJS.optJSONObject("result").optString("sex");
                            mSexTextView.setText(mSex);

                            // The fallback source names the birth date field "birth", not
                            // "birthday" as the primary reply does.
                            mBirthday = mResultByJS.optJSONObject("result").optString("birth");
                            mBirthdayTextView.setText(mBirthday);

                        } else {
                            Toast.makeText(BelongIdCardResultActivity.this, msgJS + ", 请重试！", Toast.LENGTH_SHORT).show();

                            // On fallback failure a web lookup page opens in
                            // HtmlCreditReportActivity, and this screen finishes so back does not
                            // return to the empty result.
                            Intent intent = new Intent(BelongIdCardResultActivity.this, HtmlCreditReportActivity.class);
                            intent.putExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD", "http://idcard-lookup.example");
                            startActivity(intent);

                            finish();

                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Declared after MyHandler; an inner class can read outer fields wherever they are declared.
     */
    private JSONObject mResultByJS;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is replaced and reloaded each time the screen comes
        // back.
        if (Tools.isShowAd()) {
            getBanner().loadAD();
        }
    }

    private UnifiedBannerView getBanner() {
        if (this.mUnifiedBannerView != null) {
            // The previous banner is detached and destroyed first, so the container holds at most
            // one of these banners.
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
        // Height is width divided by 6.4, e.g. 720 px wide gives 112.5, rounded to 113 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    /**
     * Unlike the input screen, a failed ad load here shows a long toast with the SDK's error code
     * and message.
     */
    @Override
    public void onNoAD(AdError adError) {
        Toast.makeText(
                this,
                String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                        adError.getErrorMsg()), Toast.LENGTH_LONG).show();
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

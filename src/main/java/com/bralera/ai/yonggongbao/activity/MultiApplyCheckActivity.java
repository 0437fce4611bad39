/*
 * Runs a paid lookup of loan-application counts for one person. The user enters an ID card number,
 * a name and a phone number, then pays through Alipay. Only after the payment status is "9000" are
 * the details sent to AuthService.multiApply, and the JSON reply is shown as text. The payment and
 * the lookup each run on their own worker thread and report back by posting a Message whose arg1
 * code MyHandler handles on the main thread. mResultJson is the state shared between the lookup
 * thread and the handler. A GDT banner is rebuilt on each resume whenever Tools.isShowAd() allows
 * ads.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alipay.sdk.app.PayTask;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.AliPayInfo;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.support.OrderInfoUtil2_0;
import com.bralera.ai.yonggongbao.support.PayResult;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, check and ad-image views, and as the listener for
 * banner events.
 */
public class MultiApplyCheckActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {

    private static final String TAG = "MultiApplyCheck";

    private ImageView mBackImageView = null;

    private EditText mInputIdCardNumberEditText = null;
    private EditText mInputNameEditText = null;
    private EditText mInputPhoneEditText = null;

    private Button mCheckButton = null;

    private Dialog mLoadProgressDialog = null;

    private TextView mResultTextView = null;

    /**
     * Holds the reply of the last lookup. It is written on the lookup thread and read by MyHandler
     * on code 1001; null means the reply was empty or not valid JSON.
     */
    private JSONObject mResultJson = null;
    private MyHandler mMyHandler = null;

    private ImageView mTuiAADImageView = null;
    /**
     * Stays empty until initData reads it from GlobalInfo; while it is empty, taps on the ad image
     * do nothing.
     */
    private String mTuiAADurl = "";

    // 声明GDT横幅广告
    private ViewGroup mBannerContainer; // 一个装载广告视图的容器
    /**
     * The current banner, replaced on every getBanner call and destroyed in onDestroy.
     */
    private UnifiedBannerView mUnifiedBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multi_apply_check);

        // Both run before any click can arrive, so mMyHandler and mLoadProgressDialog exist by the
        // time CreditCheck posts messages.
        initView();
        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mInputIdCardNumberEditText = findViewById(R.id.id_card_number_EditText);
        mInputNameEditText = findViewById(R.id.name_EditText);
        mInputPhoneEditText = findViewById(R.id.phone_EditText);

        mCheckButton = findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);

        mResultTextView = findViewById(R.id.check_result_tv);

        mTuiAADImageView = findViewById(R.id.tuia_iv);
        mTuiAADImageView.setOnClickListener(this);

        // 得到装载GDT 广告视图的容器
        mBannerContainer = findViewById(R.id.adcontent);
    }

    private void initData() {

        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);

        // It is created here on the main thread, so it is bound to the main looper, and
        // handleMessage can touch views even when messages come from worker threads.
        mMyHandler = new MyHandler();

        // The dialog is created once and reused for every check; each result code shows or hides
        // this same instance.
        mLoadProgressDialog = LoadProgress.createDialog( this, getString(R.string.harding_loading) );
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.check_button:
                CreditCheck();
                break;
            case R.id.tuia_iv:
                // Opens HtmlCreditReportActivity with the stored URL under the extra key
                // "PREFERENCES_GLOBAL_HTML_TUIA_AD".
                if (!TextUtils.isEmpty( mTuiAADurl )) {
                    // 推啊图片广告点击事件
                    Intent intent = new Intent( this, HtmlCreditReportActivity.class );
                    intent.putExtra( "PREFERENCES_GLOBAL_HTML_TUIA_AD", mTuiAADurl );
                    startActivity( intent );
                }
                break;
            default:
                break;
        }
    }

/**
 * Dispatches on msg.arg1, not msg.what. Code 1000 shows the progress dialog, 1001 hides it and
 * renders mResultJson, 1002 hides it and reports a failed payment, and 1003 only hides it. Any
 * other code is ignored.
 */
private class MyHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
            // 处理消息
        switch (msg.arg1) {

            case 1000:
                if (mLoadProgressDialog != null) {
                    mLoadProgressDialog.show();
                }
                break;

            case 1001: {
                if (mLoadProgressDialog != null) {
                    if (mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                }

                if (mResultJson != null) {
                    // A missing code reads as -1 and goes to the msg branch, which shows an empty
                    // text if msg is missing too.
                    int code = mResultJson.optInt("code", -1);

                    if (code == 200) {
                        JSONObject dataJson = mResultJson.optJSONObject("data");
                        if (dataJson != null) {
                            JSONObject resultJson = dataJson.optJSONObject("result");

                            if (resultJson != null) {

                                // Each field falls back to an empty string, so a missing count
                                // shows as a label with no value instead of failing.
                                String org_nun = resultJson.optString("organizationNum", "");
                                String xfjr_num = resultJson.optString("consumerNum", "");
                                String wlzb_num = resultJson.optString("networkNum", "");

                                String sl6z_num = resultJson.optString("applyNum6", "");
                                String sl1z_num = resultJson.optString("applyNum1", "");
                                String sl12z_num = resultJson.optString("applyNum12", "");

                                String zu_sj = resultJson.optString("applyTime", "");

                                String sl3z_num = resultJson.optString("applyNum3", "");

                                mResultTextView.setText(
                                        "近 1 个月申请次数: " + sl1z_num +
                                                "\n近 3 个月申请次数: " + sl3z_num +
                                                "\n近 6 个月申请次数: " + sl6z_num +
                                                "\n近 12 个月申请次数: " + sl12z_num +
                                                "\n最近一次申请时间: " + zu_sj +
                                                "\n近 12 个月申请机构数: " + org_nun +
                                                "\n近 12 个月消费金融类申请机构数: " + xfjr_num +
                                                "\n近 12 个月网络贷款类申请机构数: " + wlzb_num
                                );
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_success));
                            } else {
                                mResultTextView.setText("查询无数据返回，请联系开发商！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                            }
                        } else {
                            mResultTextView.setText("查询无数据返回，请联系开发商！");
                            mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                        }
                    } else {
                        // For any code other than 200, the server's own msg text is shown in the
                        // "unknown" color.
                        String msgstr = mResultJson.optString("msg", "");
                        mResultTextView.setText(msgstr);
                        mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                    }
                } else {
                    mResultTextView.setText("查询无结果返回，请联系开发商！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                }
            }
            break;

            case 1002:
                if (mLoadProgressDialog != null) {
                    if (mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                }
                Toast.makeText(MultiApplyCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                mResultTextView.setText("用户支付失败！");
                mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                break;

            case 1003:
                if (mLoadProgressDialog != null) {
                    if (mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                }
                break;

        }
    }

}


    /**
     * Checks the three fields in the order ID number, name, phone and stops at the first empty one
     * with a toast. The values are final so the nested runnables can capture them. Nothing is sent
     * to the lookup service before payment succeeds.
     */
    private void CreditCheck() {
        final String number = mInputIdCardNumberEditText.getText().toString();
        if (TextUtils.isEmpty(number)) {
            Toast.makeText( this, "身份证号码不能为空", Toast.LENGTH_SHORT ).show();
            return;
        }
        final String name = mInputNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText( this, "姓名不能为空", Toast.LENGTH_SHORT ).show();
            return;
        }
        final String phone = mInputPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText( this, "手机号码不能为空", Toast.LENGTH_SHORT ).show();
            return;
        }

        // Shows the progress dialog. Every later path ends by posting 1001, 1002 or 1003, and each
        // of these dismisses it.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage( message );

        // 先到阿里支付，然后再去授权调用
        BmobQuery<AliPayInfo> query = new BmobQuery<AliPayInfo>();
        // The query has no conditions, and only the first returned AliPayInfo record is read.
        query.findObjects(new FindListener<AliPayInfo>() {
            @Override
            public void done(List<AliPayInfo> object, BmobException e) {
                if (e == null) {
                    // 成功
                    if (object.size() > 0) {

                        String appId = "YOUR_ALIPAY_APP_ID";
                        // The order map is built and turned into a query string, and the map is
                        // signed with that record's RSA private key. orderInfo is the query
                        // string, then "&", then the signature.
                        Map<String, String> mapParam = OrderInfoUtil2_0.buildOrderMultiApply(appId, true);
                        String orderParam = OrderInfoUtil2_0.buildOrderParam(mapParam);
                        String sign = OrderInfoUtil2_0.getSign(mapParam, object.get(0).getRSA_PRIVATE(), true);
                        final String orderInfo = orderParam + "&" + sign;
                        // payV2 blocks until the payment flow returns, so it runs on its own
                        // thread and reports back only through the handler.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(MultiApplyCheckActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i(TAG, result.toString());
                                PayResult payResult = new PayResult(result);
                                String resultInfo = payResult.getResult();
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The lookup is a network call made on a second worker
                                            // thread. Note the argument order: number, phone,
                                            // name.
                                            String result = AuthService.multiApply(number, phone, name);
                                            // 清除上一次的查询结果，空的或解析不了的回复不显示上一个人的结果
                                            mResultJson = null;

                                            if (!TextUtils.isEmpty( result )) {
                                                try {
                                                    mResultJson = new JSONObject( result );

                                                } catch (JSONException eJson) {
                                                    eJson.printStackTrace();
                                                }
                                            }
                                            // Posted whether or not parsing worked; the handler
                                            // shows a fallback text when mResultJson is null.
                                            Message message = new Message();
                                            message.arg1 = 1001;
                                            mMyHandler.sendMessage( message );
                                        }
                                    }).start();
                                } else {
                                    // Any status other than "9000" lands here and posts 1002, so
                                    // no lookup is made.
                                    Log.i(TAG, "支付失败");
                                    Message message = new Message();
                                    message.arg1 = 1002;
                                    mMyHandler.sendMessage( message );
                                }

                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    } else {
                        // With no payment record, the dialog is only dismissed and the result text
                        // is left unchanged.
                        Message message = new Message();
                        message.arg1 = 1003;
                        mMyHandler.sendMessage( message );
                    }
                } else {
                    // 失败
                    Message message = new Message();
                    // The dialog is dismissed, and the Bmob error is logged and shown in a toast.
                    message.arg1 = 1003;
                    mMyHandler.sendMessage( message );

                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                    Toast.makeText(MultiApplyCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();

        // A fresh banner is built and loaded on every resume, so coming back to this screen also
        // requests a new ad.
        if (Tools.isShowAd()) {
            getBanner().loadAD();
        }
    }

    /**
     * Removes and destroys any earlier banner before adding a new one, so the container holds at
     * most one banner. It returns the new view so the caller can start loading.
     */
    private UnifiedBannerView getBanner() {
        if (this.mUnifiedBannerView != null) {
            this.mBannerContainer.removeView(this.mUnifiedBannerView);
            this.mUnifiedBannerView.destroy();
        }
        // 优量汇的广告id
        this.mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", this);
        this.mBannerContainer.addView(this.mUnifiedBannerView, getUnifiedBannerLayoutParams());
        return this.mUnifiedBannerView;
    }
    /**
     * The width fills the screen and the height is the width divided by 6.4. For a 1080-pixel-wide
     * screen that is 1080 / 6.4 = 168.75, rounded to 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // 广告位的宽高比 自己可以修改
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onNoAD(AdError adError) {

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
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if ( mLoadProgressDialog != null && mLoadProgressDialog.isShowing() ) {
            mLoadProgressDialog.dismiss();
        }

        // The views are removed before the banner is destroyed, and the field is cleared so a
        // destroyed banner is not touched again.
        if ( mBannerContainer != null ) {
            mBannerContainer.removeAllViews();
            if ( mUnifiedBannerView != null ) {
                mUnifiedBannerView.destroy();
                mUnifiedBannerView = null;
            }
        }
        System.gc();
    }
}

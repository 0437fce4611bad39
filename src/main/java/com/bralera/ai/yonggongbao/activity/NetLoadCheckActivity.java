/*
 * Runs a paid online-loan blacklist lookup. The user enters an ID card number, name and phone and
 * pays through the Alipay SDK, and only a successful payment sends the lookup through AuthService
 * and shows its JSON reply as colored text. The work crosses three threads: the click starts a
 * Bmob query for AliPayInfo records, a payment thread blocks on PayTask, and a second worker
 * thread makes the lookup call. Background steps never touch views; they post a Message whose arg1
 * code (1000 to 1003) tells MyHandler to show the progress dialog, render mResultJson, report a
 * failed payment or just hide the dialog. On every resume a new banner ad is built when
 * Tools.isShowAd allows it.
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

public class NetLoadCheckActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {
    private final static String TAG = "NetLoadCheck";
    private ImageView mBackImageView = null;
    private EditText mInputIdCardNumberEditText = null;
    private EditText mInputNameEditText = null;
    private EditText mInputPhoneEditText = null;
    private Button mCheckButton = null;
    private Dialog mLoadProgressDialog = null;
    /**
     * Reply of the latest lookup, written by the lookup worker thread and read by MyHandler in
     * case 1001; null means no usable reply came back.
     */
    private JSONObject mResultJson;
    private TextView mResultTextView = null;
    /**
     * Created in initData on the main thread, so it is bound to the main looper and every
     * handleMessage runs where views may be changed.
     */
    private MyHandler mMyHandler = null;
    private ImageView mTuiAADImageView = null;
    private String mTuiAADurl = "";

    private ViewGroup mBannerContainer = null;
    /**
     * At most one live banner at a time; getBanner destroys the old one before making the next.
     */
    private UnifiedBannerView mUnifiedBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_net_load_check);
        // Views must be bound before any click reaches onClick, and initData must create
        // mMyHandler before the check button is used, since NetLoadCheck posts to it without a
        // null check.
        initView();
        initData();
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mInputIdCardNumberEditText = (EditText) findViewById(R.id.id_card_number_EditText);
        mInputNameEditText = (EditText) findViewById(R.id.name_EditText);
        mInputPhoneEditText = (EditText) findViewById(R.id.phone_EditText);
        mCheckButton = (Button) findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);
        mResultTextView = (TextView) findViewById(R.id.check_result_tv);

        mTuiAADImageView = (ImageView) findViewById(R.id.tuia_iv);
        mTuiAADImageView.setOnClickListener(this);

        /** for ADS **/
        mBannerContainer = (ViewGroup) this.findViewById(R.id.adcontent);
    }

    private void initData() {
        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);
        mMyHandler = new MyHandler();
        // The dialog is made once here and reused; cases 1001 to 1003 only dismiss it, so the next
        // check can show it again.
        mLoadProgressDialog = LoadProgress.createDialog(NetLoadCheckActivity.this, getString(R.string.harding_loading));
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatches on arg1 rather than what; each case after 1000 first hides the progress
            // dialog, and only 1001 and 1002 change the result text.
            switch (msg.arg1) {
                case 1000: {
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                }
                case 1001: {
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    if (mResultJson != null) {
                        // A missing code becomes -1 and is handled like any non-200 reply: the
                        // server's msg text, possibly empty, is shown in the unknown color.
                        int result_code = mResultJson.optInt("code", -1);
                        if (result_code == 200) {
                            //网贷查询成功，具体结果在data中
                            JSONObject dataJson = mResultJson.optJSONObject("data");
                            if (dataJson != null) {
                                int nlresult = dataJson.optInt("result", -1);
                                // Example: {"code":200,"data":{"result":0,"level":"higher"}} shows
                                // the high-risk red text, and any other level shows the low-risk
                                // text; a result other than 0, or no result field (-1), shows the
                                // green text.
                                if (nlresult == 0) {
                                    //有查询结果
                                    String level = dataJson.optString("level", "");
                                    if (level.equals("higher")) {
                                        mResultTextView.setText("很抱歉，命中网贷黑名单！风险等级：高");
                                    } else {
                                        mResultTextView.setText("很抱歉，命中网贷黑名单！风险等级：低");
                                    }
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_red));
                                } else {
                                    mResultTextView.setText("恭喜，未命中黑名单！");
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                                }
                            } else {
                                mResultTextView.setText("查询无数据返回，请联系开发商！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                            }
                        } else {
                            String msgStr = mResultJson.optString("msg", "");
                            mResultTextView.setText(msgStr);
                            mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                        }
                    } else {
                        mResultTextView.setText("查询无结果返回，请联系开发商！");
                        mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    }
                    break;
                }
                case 1002: {
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    // Reached only when the Alipay status was not the success code; the previous
                    // result text is replaced so an old lookup is not left on screen.
                    Toast.makeText(NetLoadCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    mResultTextView.setText("用户支付失败！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    break;
                }
                // Sent when the Bmob query fails or returns no payment config; it only hides the
                // dialog and leaves the previous result text in place.
                case 1003: {
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.check_button:
                NetLoadCheck();
                break;
            case R.id.tuia_iv:
                // mTuiAADurl is read once in initData; an empty value makes the tap do nothing.
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent intent = new Intent(NetLoadCheckActivity.this, HtmlCreditReportActivity.class);
                    intent.putExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD", mTuiAADurl);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the three inputs in this order and stops at the first empty one with a toast;
     * whitespace-only input passes, since TextUtils.isEmpty checks only for null or zero length.
     * It then shows the dialog and starts the payment chain.
     */
    private void NetLoadCheck() {
        final String number = mInputIdCardNumberEditText.getText().toString();
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(NetLoadCheckActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = mInputNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(NetLoadCheckActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String phone = mInputPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(NetLoadCheckActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Message sendMsg = new Message();
        sendMsg.arg1 = 1000;
        // Queued rather than shown directly, so the dialog appears once this click callback
        // returns to the main looper.
        mMyHandler.sendMessage(sendMsg);

        // Unfiltered query over all AliPayInfo records; only the first result's RSA private key is
        // used to sign the order.
        BmobQuery<AliPayInfo> query = new BmobQuery<AliPayInfo>();
        query.findObjects(new FindListener<AliPayInfo>() {

            @Override
            public void done(List<AliPayInfo> object, BmobException e) {
                if (e == null) {
                    if (object.size() > 0) {
                        String APPID = "YOUR_ALIPAY_APP_ID";
                        boolean rsa2 = true;
                        // The same rsa2 flag goes to buildOrderNetLoadCheck and getSign, so the
                        // order parameters and their signature use one signing mode.
                        Map<String, String> params = OrderInfoUtil2_0.buildOrderNetLoadCheck(APPID, rsa2);
                        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                        String sign = OrderInfoUtil2_0.getSign(params, object.get(0).getRSA_PRIVATE(), rsa2);
                        final String orderInfo = orderParam + "&" + sign;
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(NetLoadCheckActivity.this);
                                // payV2 blocks until the Alipay flow returns, which is why it runs
                                // on payThread rather than the main thread.
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i(TAG, result.toString());
                                PayResult payResult = new PayResult(result);
                                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    //进行网贷查询
                                    Runnable netLoadCheckRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on its own thread started from payThread; it
                                            // uses the inputs captured at click time, so edits
                                            // made during payment do not change the lookup.
                                            String resultStr = AuthService.netLoadApply(number, phone, name);
                                            // 清除上一次的查询结果，空的或解析不了的回复不显示上一个人的结果
                                            mResultJson = null;
                                            if (!TextUtils.isEmpty(resultStr)) {
                                                try {
                                                    mResultJson = new JSONObject(resultStr);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Message sendMsg = new Message();
                                            sendMsg.arg1 = 1001;
                                            // mResultJson is assigned before this send, so case
                                            // 1001 on the main thread reads the reply of this
                                            // lookup.
                                            mMyHandler.sendMessage(sendMsg);
                                        }
                                    };
                                    // 必须异步调用
                                    Thread netLoadCheckThread = new Thread(netLoadCheckRunnable);
                                    netLoadCheckThread.start();
                                } else {
                                    // 支付失败
                                    Log.i(TAG, "支付失败");
                                    Message sendMsg = new Message();
                                    sendMsg.arg1 = 1002;
                                    // Any status other than the success code ends here and shows
                                    // the payment-failure text.
                                    mMyHandler.sendMessage(sendMsg);
                                }
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Message sendMsg = new Message();
                        sendMsg.arg1 = 1003;
                        // No payment config records: the chain stops with only the dialog hidden.
                        mMyHandler.sendMessage(sendMsg);
                    }
                } else {
                    Message sendMsg = new Message();
                    sendMsg.arg1 = 1003;
                    mMyHandler.sendMessage(sendMsg);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                    // The error's message and code go to the log, and its message is also shown to
                    // the user in a toast.
                    Toast.makeText(NetLoadCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Tools.isShowAd()) {
            // Runs on every resume, so returning from the payment or ad screen replaces the banner
            // with a freshly loaded one.
            getBanner().loadAD();
        }
    }

    /**
     * 获取 Banner 广告
     */
    private UnifiedBannerView getBanner() {
        // Removing and destroying the old view first keeps the container at one banner and
        // releases the previous ad.
        if (mUnifiedBannerView != null) {
            mBannerContainer.removeView(mUnifiedBannerView);
            mUnifiedBannerView.destroy();
        }
        this.mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", this);
        mBannerContainer.addView(mUnifiedBannerView, getUnifiedBannerLayoutParams());
        return this.mUnifiedBannerView;
    }
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width with height width / 6.4; for example, a 1080 px wide screen gives
        // Math.round(168.75) = 169 px tall.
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
    public void onPointerCaptureChanged(boolean hasCapture) {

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
        // Dismissing a dialog that is still showing avoids a leaked window when the activity is
        // destroyed during a lookup.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }

        // The banner is destroyed only when the container was bound, and the field is cleared so
        // no later call reuses a destroyed view.
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            if (mUnifiedBannerView != null) {
                mUnifiedBannerView.destroy();
                mUnifiedBannerView = null;
            }
        }

        System.gc();
    }
}

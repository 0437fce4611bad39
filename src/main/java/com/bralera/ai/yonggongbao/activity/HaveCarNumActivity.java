/*
 * Collects a name and an ID card number, takes an Alipay payment, and after a successful payment
 * asks AuthService how many cars are held under that person's name, showing the outcome in a text
 * view. A click on the check button first runs a Bmob query for AliPayInfo records, whose first
 * entry supplies the key that signs the order. The payment runs on a worker thread, and on success
 * a second thread fetches the JSON reply into the shared mResultJson. Each worker and callback
 * reports back by sending a Message whose arg1 (1000 to 1003) tells MyHandler to show the progress
 * dialog, render the result, report a failed payment or just close the dialog. A banner ad is
 * rebuilt on each resume and released on destroy, and an image view can open a promotional page in
 * HtmlCreditReportActivity.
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
 * Listens for clicks on the back, check and promo views itself, and receives the banner's
 * callbacks through UnifiedBannerADListener.
 */
public class HaveCarNumActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {

    private static final String TAG = "HaveCarNumActivity";

    private ImageView mBackImageView = null;
    private EditText mInputNameEditText = null;
    private EditText mInputIdCardNumberEditText = null;
    private Button mCheckButton = null;
    private Dialog mLoadProgressDialog = null;
    private TextView mResultTextView = null;
    /**
     * Written by the query thread just before it sends arg1 1001, and read by MyHandler when that
     * message is handled; null there means no usable reply.
     */
    private JSONObject mResultJson;
    /**
     * Created in initData on the main thread, so the no-argument Handler constructor binds it to
     * the main looper and messages sent from the worker threads are handled there; it must exist
     * before the check button can be used.
     */
    private MyHandler mMyHandler = null;

    private ImageView mTuiAADImageView = null;
    /**
     * Stays empty unless GlobalInfo returns a URL, and an empty value makes a click on the promo
     * image do nothing.
     */
    private String mTuiAADurl = "";

    private ViewGroup mBannerContainer = null;
    private UnifiedBannerView mUnifiedBannerView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView, so this
        // call cannot move below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_have_car_num);
        initView();
        // Builds the handler and the progress dialog that CarNumbersCheck and MyHandler depend on.
        initData();
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mInputNameEditText = (EditText) findViewById(R.id.name_EditText);
        mInputIdCardNumberEditText = (EditText) findViewById(R.id.id_card_number_EditText);
        mCheckButton = (Button) findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);
        mResultTextView = (TextView) findViewById(R.id.check_result_tv);

        mTuiAADImageView = findViewById(R.id.tuia_iv);
        mTuiAADImageView.setOnClickListener(this);

        mBannerContainer = this.findViewById(R.id.adcontent);

    }

    private void initData() {
        mTuiAADurl = GlobalInfo.getTuiAADurl(HaveCarNumActivity.this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);

        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(HaveCarNumActivity.this, getString(R.string.harding_loading));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.check_button:
                CarNumbersCheck();
                break;
            case R.id.tuia_iv:
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent intent = new Intent(HaveCarNumActivity.this, HtmlCreditReportActivity.class);
                    // HtmlCreditReportActivity falls back to this key when its credit report key
                    // is absent, so this URL becomes the page it loads.
                    intent.putExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD", mTuiAADurl);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Dispatches on arg1 rather than what, and ignores any code other than 1000 to 1003.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    if (null != mLoadProgressDialog) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1001:
                    if (mLoadProgressDialog != null) {
                        if (mLoadProgressDialog.isShowing()) {
                            mLoadProgressDialog.dismiss();
                        }
                    }
                    if (mResultJson != null) {
                        // A missing code becomes -1 and takes the else branch. For example,
                        // {"code":200,"data":{"num":2,"result_msg":"ok"}} shows "<name> 名下有 2 辆车。
                        // ok" in green.
                        int code = mResultJson.optInt("code", -1);
                        if (code == 200) {
                            JSONObject dataJsonObject = mResultJson.optJSONObject("data");
                            if (dataJsonObject != null) {
                                int num = dataJsonObject.optInt("num", 0);
                                String msgResult = dataJsonObject.optString("result_msg", "");
                                // The name is read from the field again at display time, so it
                                // shows whatever the field holds when the reply arrives.
                                mResultTextView.setText(mInputNameEditText.getText().toString() + " 名下有 " + num + " 辆车。 " + msgResult);
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                            } else {
                                mResultTextView.setText("查询无数据返回，请联系开发商！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                            }
                        } else {
                            // For any code other than 200 the reply's msg is shown as is, and it
                            // is empty if the reply has none.
                            String msgs = mResultJson.optString("msg", "");
                            mResultTextView.setText(msgs);
                            mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                        }
                    } else {
                        mResultTextView.setText("查询无结果返回，请联系开发商！");
                        mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    }
                    break;
                case 1002:
                    if (mLoadProgressDialog != null) {
                        if (mLoadProgressDialog.isShowing()) {
                            mLoadProgressDialog.dismiss();
                        }
                    }
                    Toast.makeText(HaveCarNumActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    mResultTextView.setText("用户支付失败！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    break;
                case 1003:
                    if (mLoadProgressDialog != null) {
                        if (mLoadProgressDialog.isShowing()) {
                            mLoadProgressDialog.dismiss();
                        }
                    }
                    // Only closes the dialog, so when the Bmob query returns no rows the user sees
                    // no message.
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both fields must be non-empty, and the name is checked first, so an empty ID number is
     * reported only once a name is given. No format check is made. The method returns right after
     * starting the query, and all further work happens in callbacks and threads.
     */
    private void CarNumbersCheck() {

        String name = mInputNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(HaveCarNumActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String idnumber = mInputIdCardNumberEditText.getText().toString();
        if (TextUtils.isEmpty(idnumber)) {
            Toast.makeText(HaveCarNumActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Message message = new Message();
        message.arg1 = 1000;
        // Sent before the query starts, so the dialog is visible while Bmob fetches the payment
        // settings.
        mMyHandler.sendMessage(message);
        // The query has no conditions, so findObjects returns the stored AliPayInfo rows, and only
        // the first one is used.
        BmobQuery<AliPayInfo> bmobQuery = new BmobQuery<>();
        bmobQuery.findObjects(new FindListener<AliPayInfo>() {
            @Override
            public void done(List<AliPayInfo> list, BmobException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        //支付验证
                        Map<String, String> params = OrderInfoUtil2_0.buildOrderCarNumber("YOUR_ALIPAY_APP_ID", true);
                        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                        // The order string is the encoded parameters, then "&", then the signature
                        // made with the first row's RSA_PRIVATE value.
                        String sign = OrderInfoUtil2_0.getSign(params, list.get(0).getRSA_PRIVATE(), true);
                        final String orderInfo = orderParam + "&" + sign;

                        // 必须异步调用
                        Thread payThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(HaveCarNumActivity.this);
                                // payV2 blocks the calling thread until a result is returned,
                                // which is why it runs on payThread.
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i(TAG, result.toString());

                                PayResult payResult = new PayResult(result);
                                String resultInfo = payResult.getResult();
                                String resultStatus = payResult.getResultStatus();
                                // Any other status, including a null one, counts as failure and
                                // sends 1002.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    //支付成功
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // name and idnumber are the values captured when the
                                            // button was pressed, not the current field contents.
                                            String resultStr = AuthService.CarNumber(idnumber, name);
                                            // 清除上一次的查询结果，空的或解析不了的回复不显示上一个人的结果
                                            mResultJson = null;
                                            if (!TextUtils.isEmpty(resultStr)) {
                                                try {
                                                    mResultJson = new JSONObject(resultStr);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Sent whether or not parsing succeeded. MyHandler
                                            // tells the cases apart by whether mResultJson is
                                            // null.
                                            Message message = new Message();
                                            message.arg1 = 1001;
                                            mMyHandler.sendMessage(message);
                                        }
                                    }).start();
                                } else {
                                    Log.i(TAG, "支付失败");
                                    Message message = new Message();
                                    message.arg1 = 1002;
                                    mMyHandler.sendMessage(message);
                                }
                            }
                        });
                        payThread.start();
                    } else {
                        Message message = new Message();
                        message.arg1 = 1003;
                        mMyHandler.sendMessage(message);
                    }
                } else {
                    // On a query error the dialog is closed through the handler, and the error
                    // message and code are logged and shown in a toast.
                    Message message = new Message();
                    message.arg1 = 1003;
                    mMyHandler.sendMessage(message);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                    Toast.makeText(HaveCarNumActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume replaces the banner through getBanner and loads it. Nothing is created when
        // Tools.isShowAd returns false.
        if (Tools.isShowAd()) {
            getBanner().loadAD();
        }
    }

    /**
     * Removes and destroys any earlier banner before creating a new one, so the container holds at
     * most one banner view at a time.
     */
    private UnifiedBannerView getBanner() {
        if (this.mUnifiedBannerView != null) {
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
        // The height is the width divided by 6.4, rounded. A 1080-pixel-wide screen gives 1080 /
        // 6.4 = 168.75, so the banner is 169 pixels tall.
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
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing, such as one left open by a query that never
        // finished.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }

        if (mBannerContainer != null) {
            // Detaches the banner from the layout before destroying it, and clears the field so no
            // later call reuses it.
            mBannerContainer.removeAllViews();
            if (this.mUnifiedBannerView != null) {
                this.mUnifiedBannerView.destroy();
                mUnifiedBannerView = null;
            }
        }

        System.gc();
    }
}

/*
 * Runs a paid check of whether a name, an 18-character ID card number and an 11-character phone
 * number belong together, and shows a native ad banner that refreshes itself. A check click
 * validates the input, fetches stored payment records with a Bmob query, signs an order with the
 * first record's RSA private key and runs an Alipay payment on a worker thread. Only status "9000"
 * leads to a second thread that calls AuthService and keeps its JSON reply in mResultJson. Those
 * threads report back by posting arg1 codes 1000 to 1004 to MyHandler, which shows or dismisses
 * the loading dialog and writes the result line. A timer loads ads every 30 seconds, and one view
 * of each batch is picked at random and added to the banner layout once it has rendered.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alipay.sdk.app.PayTask;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.AliPayInfo;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.support.OrderInfoUtil2_0;
import com.bralera.ai.yonggongbao.support.PayResult;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeElementsCheckActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "ThreeElementsCheck";
    private ImageView mBackImageView = null;
    private EditText mInputNameEditText = null;
    private EditText mInputIdCardNumberEditText = null;
    private EditText mInputPhoneEditText = null;
    private Button mCheckButton = null;
    private Dialog mLoadProgressDialog = null;
    private TextView mResultTextView = null;
    private MyHandler mMyHandler = null;
    /**
     * Parsed reply of the latest check: written by the check thread and read by MyHandler on code
     * 1001. It is reset to null before each check, so an empty or unparsable reply shows the
     * no-result text instead of the previous answer.
     */
    private JSONObject mResultJson;

    //广点通广告
    private RelativeLayout mMainBannerLayout = null;
    private NativeExpressAD mNativeExpressAD = null;
    /**
     * Current batch of loaded ad views. Each onADLoaded replaces it as a whole, after destroying
     * the views of the old batch that were not picked.
     */
    private List<NativeExpressADView> mNativeExpressADViewLists = new ArrayList<>();
    /**
     * The ad view picked from the batch and shown in mMainBannerLayout. It is destroyed when the
     * next one is picked and in onDestroy.
     */
    private NativeExpressADView mNativeExpressADView = null;
    //每30秒刷新广告的定时器，onDestroy 时停止
    private Timer mRefreshAdTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_three_elements_check);
        initView();
        initData();
    }

    private void initView() {
        this.mBackImageView = (ImageView) this.findViewById(R.id.go_back_imageView);
        this.mBackImageView.setOnClickListener(this);
        this.mInputNameEditText = (EditText) this.findViewById(R.id.name_EditText);
        this.mInputIdCardNumberEditText = (EditText) this.findViewById(R.id.id_card_number_EditText);
        this.mInputPhoneEditText = (EditText) this.findViewById(R.id.phone_EditText);
        this.mCheckButton = (Button) this.findViewById(R.id.check_button);
        this.mCheckButton.setOnClickListener(this);
        this.mResultTextView = (TextView) this.findViewById(R.id.check_result_tv);

        //广点通广告
        mMainBannerLayout = (RelativeLayout) this.findViewById(R.id.main_banner_layout);
    }

    /**
     * Creates the handler on the UI thread, so it is bound to the main looper, and builds the
     * loading dialog once for every check to reuse. Code 1004 is queued rather than handled
     * inline, so the ad timer starts only after onCreate has returned.
     */
    private void initData() {
        this.mMyHandler = new MyHandler();
        this.mLoadProgressDialog = LoadProgress.createDialog(this, this.getString(R.string.harding_loading));
        Message message = new Message();
        message.arg1 = 1004;
        mMyHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                this.finish();
                break;
            case R.id.check_button:
                // Resets the result line before validation, so an input error leaves the
                // placeholder instead of the previous result.
                this.mResultTextView.setText("------");
                ThreeElementsCheck();
                break;
        }
    }

    /**
     * Validates the three fields in order and stops at the first failure with a toast. Only
     * emptiness and length are checked: any 18 characters pass as an ID number and any 11 as a
     * phone number. For example, a 17-character ID number is rejected before the phone field is
     * even read.
     */
    private void ThreeElementsCheck() {
        /**
         *校验信息有效性
         */
        final String name = this.mInputNameEditText.getText().toString();
        if(TextUtils.isEmpty(name)){
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String number = this.mInputIdCardNumberEditText.getText().toString();
        if(TextUtils.isEmpty(number)){
            Toast.makeText(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else if(number.length()!=18){
            Toast.makeText(this, "身份证号码位数不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        final String phone = this.mInputPhoneEditText.getText().toString();
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else if(phone.length()!=11){
            Toast.makeText(this, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // 清除上一次的查询结果
        mResultJson = null;

        // Code 1000 shows the loading dialog. Each branch below ends by posting 1001, 1002 or
        // 1003, and all three dismiss it again.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);

        // The query has no conditions, so it returns the stored payment records; only the first
        // one is used for signing.
        BmobQuery<AliPayInfo> bmobQuery = new BmobQuery<>();
        bmobQuery.findObjects(new FindListener<AliPayInfo>() {
            @Override
            public void done(List<AliPayInfo> list, BmobException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        // The same parameter map feeds both the encoded order string and the
                        // signature, so it must not change between those two calls. The final
                        // order is the parameters and the signature joined with &.
                        Map<String, String> params = OrderInfoUtil2_0.buildOrderThreeElementsCheck("YOUR_ALIPAY_APP_ID", true);
                        final String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                        String sign = OrderInfoUtil2_0.getSign(params, list.get(0).getRSA_PRIVATE(), true);
                        final String orderInfo = orderParam + "&" + sign;
                        // Runs on its own thread because payV2 blocks until the payment screen
                        // returns; calling it on the UI thread would freeze the activity.
                        final Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(ThreeElementsCheckActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i(TAG, result.toString());

                                // 将返回的Result结果，交由sdk解析、组装成标准可读结果
                                PayResult payResult = new PayResult(result);
                                // 判断resultStatus 为9000则代表支付成功
                                String resultStatus = payResult.getResultStatus();
                                // Only "9000" counts as paid. Any other status, including a
                                // cancelled payment, posts 1002, and the check service is never
                                // called.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    //支付成功
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Passes phone, ID number and name in that order. An
                                            // empty reply, or one that fails to parse, leaves
                                            // mResultJson null, so the handler shows the no-result
                                            // text.
                                            String result = AuthService.ThreeElementsCheck(phone, number, name);
                                            if(!TextUtils.isEmpty(result)){
                                                try {
                                                    mResultJson = new JSONObject(result);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Posted whether or not parsing succeeded, so the
                                            // dialog is dismissed after every paid check.
                                            Message msg = new Message();
                                            msg.arg1 = 1001;
                                            mMyHandler.sendMessage(msg);
                                        }
                                    }).start();
                                } else {
                                    //支付失败
                                    Log.i(TAG, "支付失败");
                                    Message msg = new Message();
                                    msg.arg1 = 1002;
                                    mMyHandler.sendMessage(msg);
                                }
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else{
                        //不存在应用信息
                        Message message = new Message();
                        // No payment record was found. Code 1003 only dismisses the dialog, so the
                        // result line keeps its placeholder and the user gets no message.
                        message.arg1 = 1003;
                        mMyHandler.sendMessage(message);
                    }
                } else {
                    // The query failed. This gives the same dismissal as an empty result, plus a
                    // toast with the error text.
                    Message message = new Message();
                    message.arg1 = 1003;
                    mMyHandler.sendMessage(message);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                    Toast.makeText(ThreeElementsCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles messages on the main looper, so every view change of the check flow happens here.
     * arg1 picks the action: 1000 shows the dialog, 1001 shows the check result, 1002 reports a
     * failed payment, 1003 only dismisses the dialog, and 1004 starts the ad refresh.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.arg1){
                case 1000:
                    if(mLoadProgressDialog!=null){
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1001:
                    //后台接口返回结果
                    if(mLoadProgressDialog!=null&&mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    // If code is 0 and a result object is present, it is a real answer: res "1"
                    // means all three elements match, and anything else shows the service's
                    // description in red. Code 0 without a result shows a no-data text. Any other
                    // code shows the reply's message; a missing code reads as -1 and also takes
                    // that branch.
                    if(mResultJson!=null){
                        int code = mResultJson.optInt("code", -1);
                        if(code==0){
                            JSONObject resJson = mResultJson.optJSONObject("result");
                            if(resJson!=null){
                                String res = resJson.optString("res", "");
                                if(res.equals("1")){
                                    //三要素校验一致
                                    mResultTextView.setText("三要素校验一致！");
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));

                                }else{
                                    //三要素校验不一致
                                    String des = resJson.optString("description", "");
                                    mResultTextView.setText(des);
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_red));
                                }
                            }else{
                                //服务器没有数据返回
                                mResultTextView.setText("查询无数据返回，请联系开发商！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                            }
                        }else{
                            //服务器返回标识码
                            String message = mResultJson.optString("message", "");
                            mResultTextView.setText(message);
                            mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                        }
                    }else{
                        //服务器没有数据返回
                        mResultTextView.setText("查询无结果返回，请联系开发商！");
                        mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    }
                    break;
                case 1002:
                    //用户支付失败
                    if(mLoadProgressDialog!=null&&mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ThreeElementsCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    mResultTextView.setText("用户支付失败！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    break;
                case 1003:
                    //查询应用信息失败或无数据
                    if(mLoadProgressDialog!=null&&mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                case 1004:
                    //100毫秒后加载广告，之后每30秒刷新一次
                    mRefreshAdTimer = new Timer();
                    mRefreshAdTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            addNativeAd();
                        }
                    }, 100, 30000);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //广点通广告
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        //上一批里没被选中的广告不再使用，先销毁（选中的那条在 getAdView 里销毁）
        for (NativeExpressADView view : mNativeExpressADViewLists) {
            if (view != mNativeExpressADView) {
                view.destroy();
            }
        }
        // The new batch replaces the old list before picking, so getAdView chooses only among the
        // fresh views.
        mNativeExpressADViewLists = adList;
        getAdView();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        // Adds the current pick, not the adView argument. The layout was emptied in getAdView, so
        // only one ad is in it at a time.
        if(mMainBannerLayout!=null&&mNativeExpressADView!=null){
            mMainBannerLayout.addView(mNativeExpressADView);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {

    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onNoAD(AdError adError) {

    }


    /**
     * Empties the banner, destroys the ad shown until now and renders a random view of the batch;
     * the view is added later in onRenderSuccess. With a batch of 3, nextInt(3) returns 0, 1 or 2.
     * A null or empty list leaves the current ad in place.
     */
    private void getAdView() {
        if(mNativeExpressADViewLists!=null&&mNativeExpressADViewLists.size()>0){
            if(mMainBannerLayout!=null){
                mMainBannerLayout.removeAllViews();
            }
            if (mNativeExpressADView != null) {
                mNativeExpressADView.destroy();
            }
            int i = new Random().nextInt(mNativeExpressADViewLists.size());
            mNativeExpressADView = mNativeExpressADViewLists.get(i);
            mNativeExpressADView.render();
        }

    }

    /**
     * 加载广告
     */
    private void addNativeAd() {
        // A new loader is made on every timer tick. It asks for 3 full-width, auto-height ads, and
        // results come back through this activity's listener methods.
        mNativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_GDT_APP_ID", "YOUR_GDT_NATIVE_POS_ID", this); // 传入Activity

        // Video ads play automatically only on Wi-Fi, and muted.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build();
        mNativeExpressAD.setVideoOption(option);

        mNativeExpressAD.loadAD(3); // 加载广告数量
    }

    private ADSize getMyADSize() {
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no new loads start after the activity is gone, then destroys the ad
        // on screen.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        //停止刷新广告
        if(mRefreshAdTimer!=null){
            mRefreshAdTimer.cancel();
        }
        if(mNativeExpressADView!=null){
            mNativeExpressADView.destroy();
        }
        System.gc();
    }
}

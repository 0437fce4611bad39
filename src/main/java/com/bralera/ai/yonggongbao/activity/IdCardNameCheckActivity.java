/*
 * Lets the user enter an ID card number and a name, takes an Alipay payment, then asks AuthService
 * whether the two match and shows the verdict, with an optional feed ad below. A click on the
 * check button validates the input, shows a progress dialog, loads AliPayInfo rows from Bmob to
 * sign the order, and runs the payment and then the lookup on worker threads. Each worker reports
 * back by posting a Message whose arg1 code MyHandler switches on, so view updates run on the main
 * thread. mResultJson is shared between the lookup thread and the handler: it is written before
 * message 1001 is sent and read only when that message is handled.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.AliPayInfo;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.support.OrderInfoUtil2_0;
import com.bralera.ai.yonggongbao.support.PayResult;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.DislikeDialog;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class IdCardNameCheckActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "IdCardNameCheck";

    private ImageView mBackImageView = null;
    private EditText mInputIdCardNumberEditText = null;
    private EditText mInputNameEditText = null;
    private Button mCheckButton = null;

    private Dialog mLoadProgressDialog = null;
    private TextView mResultTextView = null;
    /**
     * Posts the arg1 codes 1000 to 1003 from worker threads and Bmob callbacks back to the UI;
     * created in initData.
     */
    private MyHandler mMyHandler = null;
    /**
     * Written by the lookup thread and read by MyHandler on code 1001; stays null if the lookup
     * returns null.
     */
    private JSONObject mResultJson;

    private TTAdNative mTTAdNative;
    /**
     * The one ad picked for rendering, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd mTTNativeAd;
    private FrameLayout mTTNativeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_idcard_name_check);

        // 初始化控件
        initView();

        // 初始化数据
        initData();

        // When Tools.isShowAd() is false no ad is requested and the container stays empty.
        if (Tools.isShowAd()) {
            // 添加头条广告
            addTTNativeAd();
        }
    }

    private void initView(){
        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mInputIdCardNumberEditText = (EditText)findViewById(R.id.id_card_number_EditText);
        mInputNameEditText = (EditText)findViewById(R.id.name_EditText);
        mCheckButton = (Button)findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);
        mResultTextView = (TextView)findViewById(R.id.match_result_tv);
        mTTNativeContainer = (FrameLayout) findViewById(R.id.tt_native_container);
        // addTTNativeAd uses this field, so initView must run before the ad is requested, as
        // onCreate does.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    private void initData() {
        // Built with the default constructor on the main thread during onCreate, so handleMessage
        // runs on the main looper even when a worker thread sends the message.
        mMyHandler = new MyHandler();
        // 初始化对话框
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));
        // Prefills both fields from the launching intent; a missing key falls back to "", which
        // leaves that field empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // 获取姓名
            String idCardName = getIntent().getExtras().getString("PREFERENCES_GLOBAL_IDCARD_NAME", "");
            mInputNameEditText.setText(idCardName);
            // 获取身份证号码
            String idCardNumber = getIntent().getExtras().getString("PREFERENCES_GLOBAL_IDCARD_NUMBER", "");
            mInputIdCardNumberEditText.setText(idCardNumber);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.check_button:
                gotoCheckIdName();
                break;
        }

    }

    private void gotoCheckIdName(){
        // The text is not trimmed, so a value made only of spaces passes the emptiness check.
        final String number = mInputIdCardNumberEditText.getText().toString();

        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this,"身份证号码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        final String name = mInputNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // Code 1000 shows the progress dialog. Each outcome branch below sends a code that
        // dismisses it: 1001 after a paid lookup, 1002 after a failed payment, 1003 after an empty
        // or failed query.
        Message msg = new Message();
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);

        //查询数据
        BmobQuery<AliPayInfo> query = new BmobQuery<>();
        // The query sets no conditions, and only the first returned row is used, for its
        // RSA_PRIVATE key.
        query.findObjects(new FindListener<AliPayInfo>() {
            @Override
            public void done(List<AliPayInfo> list, BmobException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        // The order parameters are signed with that key, and the final order
                        // string is the parameter string and the sign string joined by "&".
                        Map<String, String> params = OrderInfoUtil2_0.buildOrderIDCardName("YOUR_ALIPAY_APP_ID", true);
                        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                        String sign = OrderInfoUtil2_0.getSign(params, list.get(0).getRSA_PRIVATE(), true);
                        final String orderInfo = orderParam + "&" + sign;

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(IdCardNameCheckActivity.this);
                                // payV2 waits for the Alipay flow to finish and returns its result
                                // map, which is why it runs on payThread and not on the main
                                // thread.
                                Map<String, String> result = alipay.payV2(orderInfo,true);
                                Log.i(TAG, result.toString());
                                PayResult payResult = new PayResult(result);
                                String resultInfo = payResult.getResult();
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    // 支付成功则发送请求
                                    // 创建子线程获取核验结果
                                    new Thread(new Runnable(){
                                        @Override
                                        public void run() {

                                            // The lookup runs on a new thread. It stores its JSON
                                            // before sending 1001, so the handler always reads the
                                            // result of this call.
                                            mResultJson = AuthService.getIdcardNameCheckResult(IdCardNameCheckActivity.this, number, name);

                                            Message msg = new Message();
                                            msg.arg1 = 1001;
                                            mMyHandler.sendMessage(msg);
                                        }
                                    }).start();
                                } else {
                                    Log.i(TAG, "支付失败");
                                    // 发送消息
                                    Message msg = new Message();
                                    // Any status other than "9000", including a cancelled payment,
                                    // leads to 1002, which shows the payment-failed text.
                                    msg.arg1 = 1002;
                                    mMyHandler.sendMessage(msg);
                                }
                            }
                        };
                        // 在子线程中调用支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    } else {
                        // 发送消息
                        Message msg = new Message();
                        // With no AliPayInfo rows, 1003 only closes the dialog; the user gets no
                        // message and no payment starts.
                        msg.arg1 = 1003;
                        mMyHandler.sendMessage(msg);
                    }
                } else {
                    // 发送消息
                    Message msg = new Message();
                    msg.arg1 = 1003;
                    mMyHandler.sendMessage(msg);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                    // Unlike the empty-list case, a query error also shows a toast with the Bmob
                    // message.
                    Toast.makeText(IdCardNameCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void addTTNativeAd() {

        // Clears any earlier ad view, so a new load never shows two ads at once.
        mTTNativeContainer.removeAllViews();
        //feeds广告位id
        String codeId = "YOUR_AD_CODE_ID";

        // Asks for up to three template ads 640 wide; a height of 0 lets the SDK choose the height
        // for that width.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                //期望的模板广告view宽高，高度为0
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                mTTNativeContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Random random = new Random();
                // 获取从0(包含)到count(不包含)的随机整数。
                int index = random.nextInt(ads.size());
                mTTNativeAd = ads.get(index);
                bindAdListener(mTTNativeAd);
                // Rendering does not add the view itself; the view reaches the container only
                // through onRenderSuccess in bindAdListener.
                mTTNativeAd.render();

            }
        });

    }


    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail ");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView","render suc ");
                Log.i(TAG, "渲染成功");
                // Replaces whatever the container held with the newly rendered ad view.
                mTTNativeContainer.removeAllViews();
                mTTNativeContainer.addView(view);
            }
        });
        // Passing false selects the SDK's default dislike dialog rather than DislikeDialog.
        bindDislike(ad, false);
        // The download listener is attached only to ads whose interaction type is a download;
        // other ads stop here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i(TAG, "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i(TAG, "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i(TAG, "点击安装");
            }
        });
    }


    private void bindDislike(TTNativeExpressAd ad, boolean customize) {
        // The custom dialog needs filter words; with none, the method returns without setting any
        // dislike handling.
        if (customize) {
            //使用自定义样式
            final List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    Log.i(TAG, "点击 " + filterWord.getName());
                    //用户选择不喜欢原因后，移除广告展示
                    mTTNativeContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(IdCardNameCheckActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Log.i(TAG, "点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                mTTNativeContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "点击取消");
            }
        });
    }


    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1000 shows the dialog; 1001 shows the lookup result; 1002 reports a failed payment;
            // 1003 only closes the dialog.
            switch (msg.arg1){
                case 1000:
                    if (null != mLoadProgressDialog) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1001:
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    // When the lookup returned null, the dialog closes but the result text keeps
                    // its previous content.
                    if (null != mResultJson) {
                        // A missing error_code reads as -1, so a reply without it goes to the
                        // error branches.
                        int errorCode = mResultJson.optInt("error_code",-1);
                        if (errorCode == 0) {
                            mResultTextView.setText(mInputIdCardNumberEditText.getText().toString()+"与"+mInputNameEditText.getText().toString()+"匹配成功！");
                            mResultTextView.setTextColor(getResources().getColor(R.color.color_match_success));

                        } else {
                            String errorMsg = mResultJson.optString("error_msg","");
                            // The order of these tests matters. "x not match" takes the first
                            // branch. "id number and name not match or id number not exist" fails
                            // the first test because it contains "id number not exist", fails the
                            // second, and matches the third.
                            if (errorMsg.contains("not match") && !errorMsg.contains("id number not exist")) {
                                mResultTextView.setText(mInputIdCardNumberEditText.getText().toString()+" 与 "+mInputNameEditText.getText().toString()+" 不匹配！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_fail));
                            } else if (errorMsg.contains("param[id_card_number] format error")) {
                                mResultTextView.setText("身份证号码格式不正确！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else if (errorMsg.contains("id number and name not match or id number not exist")) {
                                mResultTextView.setText("身份证号与姓名不匹配或该身份证号不存在！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else {
                                // Any other message is shown as is; if error_msg is missing, the
                                // text becomes empty.
                                mResultTextView.setText(errorMsg);
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            }
                        }
                    }
                    break;
                case 1002:
                    // 取消加载对话框
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(IdCardNameCheckActivity.this,"支付失败",Toast.LENGTH_SHORT).show();

                    // Black text marks a payment problem, kept apart from the success, fail and
                    // unknown colours used for lookup results.
                    mResultTextView.setText("用户支付失败！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    break;
                case 1003:
                    // 取消加载对话框
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still on screen so it does not outlive its activity window.
        if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        //销毁广告
        if (mTTNativeAd != null) {
            // Frees the rendered ad; null when no ad was requested or none loaded.
            mTTNativeAd.destroy();
        }
        System.gc();
    }
}

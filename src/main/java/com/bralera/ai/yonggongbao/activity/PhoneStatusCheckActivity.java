/*
 * Lets the user check whether an 11-digit phone number is in service, charges an Alipay payment
 * before each lookup, and shows a rotating banner ad. A click validates the number. A Bmob query
 * then fetches a stored private key that signs the order, and a worker thread runs PayTask.payV2.
 * On status 9000 a second thread calls AuthService.PhoneStatusCheck and stores the parsed JSON in
 * mResultJson. The payment and lookup threads do not touch views; they post Messages whose arg1
 * code MyHandler handles on the main thread. A timer started through the handler loads up to three
 * native ads every 30 seconds and renders one at random.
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

/**
 * 手机状态查询页面
 */
public class PhoneStatusCheckActivity extends Activity implements View.OnClickListener,
        NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "PhoneStatusCheck";

    private ImageView mBackImageView = null;

    private EditText mInputPhoneEditText = null;

    private Button mCheckButton = null;

    private Dialog mLoadProgressDialog = null;

    private TextView mResultTextView = null;

    /**
     * Created in initData on the main thread, so it handles messages on the main looper; the
     * payment and lookup threads report back only through it.
     */
    private MyHandler mMyHandler = null;

    //1、广告部分
    private RelativeLayout mMainBannerLayout = null;
    private NativeExpressAD mNativeExpressAD = null;
    /**
     * Batch from the latest onADLoaded; it starts empty so the first onADLoaded destroys nothing,
     * and getAdView picks its entry from it.
     */
    private List<NativeExpressADView> mNativeExpressADViewLists = new ArrayList<>();
    /**
     * The ad currently picked for the banner; destroyed before the next pick and in onDestroy.
     */
    private NativeExpressADView mNativeExpressADView = null;
    /**
     * Created when the 1004 message is handled; onDestroy cancels it so ad reloads stop.
     */
    private Timer mRefreshAdTimer = null;
    /**
     * Written on the lookup thread, then read on the main thread when the 1001 message arrives,
     * which that thread posts only after the write; null means the reply was empty or not valid
     * JSON.
     */
    private JSONObject mResultJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phone_status_check);

        // initView must run first, since the ad timer started from initData later adds views to
        // mMainBannerLayout.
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
        //输入手机号
        mInputPhoneEditText = (EditText) findViewById(R.id.phone_EditText);
        //查询按钮
        mCheckButton = (Button) findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);
        //查询结果
        mResultTextView = (TextView)findViewById(R.id.check_result_tv);

        //1、初始化广告层
        mMainBannerLayout = (RelativeLayout) findViewById(R.id.main_banner_layout);

    }

    /**
     * Creates the handler before anything posts to it, then posts 1004 so the ad timer is started
     * from the handler rather than here.
     */
    private void initData() {
        //1、获取到消息发送器
        mMyHandler = new MyHandler();

        //2、创建加载对话框
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));

        //3、每隔30s刷新一下banner广告
        Message msg = new Message();
        // 1004 makes MyHandler start the repeating ad timer, with the first load after 100 ms.
        msg.arg1 = 1004;
        mMyHandler.sendMessage(msg);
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
            case R.id.check_button:{
                // The old result is cleared before validation, so even a rejected number leaves
                // the placeholder dashes.
                mResultTextView.setText("------");

                PhoneStatusCheck();
            }break;
        }
    }

    /**
     * Returns right after starting the chain Bmob query, payment thread, lookup thread; each step
     * reports its outcome to MyHandler, so results arrive later.
     */
    private void PhoneStatusCheck(){
        String phone = mInputPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is tested in code: a 10-character entry is rejected here, an
        // 11-character one goes on to payment.
        if (phone.length() != 11){
            Toast.makeText(this, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        //1、发送消息出来
        Message msg = new Message();
        // 1000 shows the loading dialog; each branch below ends by posting 1001, 1002 or 1003, and
        // each of those closes it.
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);

        //2、获取私钥，生成签名后的订单信息
        BmobQuery<AliPayInfo> query = new BmobQuery<>();
        // The query sets no conditions; only the first returned row is used, for its private key.
        query.findObjects(new FindListener<AliPayInfo>() {
            @Override
            public void done(List<AliPayInfo> list, BmobException e) {
                if (e == null) {
                    // With no row there is no key, so the flow stops with 1003 and the dialog
                    // closes without any message to the user.
                    if(list.size() > 0){
                        final Map<String, String> params = OrderInfoUtil2_0.buildOrderPhoneStatusCheck("YOUR_ALIPAY_APP_ID", true);
                        final String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                        String privateKey = list.get(0).getRSA_PRIVATE();
                        String sign = OrderInfoUtil2_0.getSign(params, privateKey, true);
                        // The signed order is the encoded parameters, then '&', then whatever
                        // getSign returned.
                        final String orderInfo = orderParam + "&" + sign;
                        // payV2 blocks while the Alipay payment screen is open, so it has to run
                        // off the main thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(PhoneStatusCheckActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i(TAG, result.toString());
                                PayResult payResult = new PayResult(result);
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    //支付成功,查询手机状态

                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // A network call, hence its own thread; phone is the
                                            // effectively final local captured from
                                            // PhoneStatusCheck.
                                            String resultJsonStr = AuthService.PhoneStatusCheck(phone);
                                            // 清除上一次的查询结果，空的或解析不了的回复不显示上一个人的结果
                                            mResultJson = null;
                                            if (!TextUtils.isEmpty(resultJsonStr)){
                                                try {
                                                    mResultJson = new JSONObject(resultJsonStr);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            //发送消息
                                            Message msg = new Message();
                                            // Posted only after mResultJson is assigned, so the
                                            // handler reads this lookup's result.
                                            msg.arg1 = 1001;
                                            mMyHandler.sendMessage(msg);
                                        }
                                    };
                                    //	启动线程
                                    new Thread(runnable).start();
                                } else {
                                    //支付失败
                                    Log.i(TAG, "支付失败");
                                    //发送消息
                                    Message msg = new Message();
                                    // Any status other than 9000 is treated as a failed payment,
                                    // and no lookup is made.
                                    msg.arg1 = 1002;
                                    mMyHandler.sendMessage(msg);
                                }
                            }
                        };
                        //	启动线程
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        //发送消息
                        Message msg = new Message();
                        msg.arg1 = 1003;
                        mMyHandler.sendMessage(msg);
                    }
                } else {
                    //发送消息
                    Message msg = new Message();
                    // A Bmob error closes the dialog like an empty table does, but also logs the
                    // error and shows it in a toast.
                    msg.arg1 = 1003;
                    mMyHandler.sendMessage(msg);
                    Log.e(TAG,"失败："+e.getMessage()+","+e.getErrorCode());
                    Toast.makeText(PhoneStatusCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 1、生成广告对象
     */
    private void addNativeAd() {
        // A new NativeExpressAD is built on each timer tick, with this activity as the listener
        // for its load and render callbacks.
        mNativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_GDT_APP_ID", "7050586256844426", this);
        // 注意：如果您在联盟平台上新建原生模板广告位的时候，选择了支持视频，那么可以进行个性化设置（可选）
        mNativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        // The loaded ads arrive in onADLoaded, which shows one of them at random.
        mNativeExpressAD.loadAD(3); // 加载广告，最多请求3条广告。
    }

    /**
     * 生成广告尺寸
     * @return
     */
    private ADSize getMyADSize() {
        // Full width, with the SDK choosing the height to fit the ad.
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        //上一批里没被选中的广告不再使用，先销毁（选中的那条在 getAdView 里销毁）
        for (NativeExpressADView view : mNativeExpressADViewLists) {
            if (view != mNativeExpressADView) {
                view.destroy();
            }
        }
        // The list is replaced only after the loop, so destroying targets the old batch and
        // getAdView picks from the new one.
        mNativeExpressADViewLists = list;
        //当一次性获取到广告时，随机获取一个广告
        getAdView();
    }

    /**
     * Does nothing when the batch is null or empty, leaving the current ad on screen; otherwise it
     * clears the layout, destroys the shown ad and renders a random new one.
     */
    private void getAdView(){
        if(mNativeExpressADViewLists != null && mNativeExpressADViewLists.size() > 0){
            //每次都先销毁广告
            if(mMainBannerLayout != null){
                mMainBannerLayout.removeAllViews();
            }

            //销毁上次的广告资源，以免内存泄漏
            if (mNativeExpressADView != null) {
                mNativeExpressADView.destroy();
            }

            //在广告拉取成功之后，通过NativeExpressADView.render()启动渲染流程
            Random rand = new Random();
            int index = rand.nextInt(mNativeExpressADViewLists.size()); //生成[0,size)范围的随机数
            mNativeExpressADView = mNativeExpressADViewLists.get(index);
            // Rendering is asynchronous; the view is added to the layout only in onRenderSuccess.
            mNativeExpressADView.render();
        }
    }

    /**
     * 5、当渲染成功之后
     * @param nativeExpressADView
     */
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        // Adds mNativeExpressADView rather than the callback argument, that is, the most recently
        // picked ad.
        if(mMainBannerLayout != null && mNativeExpressADView != null){
            mMainBannerLayout.addView(mNativeExpressADView);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        //停止刷新banner广告
        if (mRefreshAdTimer != null) {
            // Without cancel the timer thread would keep building ads for a finished activity.
            mRefreshAdTimer.cancel();
        }
        // 当广告不再被使用的时候，调用destroy释放资源，并且在onDestroy中调用
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }

        //主动内存回收
        System.gc();
    }

    /**
     * Inner class, so it holds a reference to the activity; the UI changes requested by the
     * payment and lookup threads all happen here.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1){
                // 1000: a lookup has started, so the loading dialog is shown.
                case 1000:{
                    if(mLoadProgressDialog != null){
                        mLoadProgressDialog.show();
                    }
                }break;
                case 1001:{
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    
                    if (mResultJson != null){
                        // A missing code becomes -1, so only an explicit 200 counts as success;
                        // any other code shows the server's msg, or an empty string if it has
                        // none.
                        int code = mResultJson.optInt("code", -1);
                        if (code == 200){
                            JSONObject dataJsonObj = mResultJson.optJSONObject("data");
                            if (dataJsonObj != null){
                                String channel = dataJsonObj.optString("channel", "");
                                String desc = dataJsonObj.optString("desc", "");
                                int status = dataJsonObj.optInt("status", -1);
                                // Status 0 gives the in-service text in green, and any other
                                // value, including a missing status read as -1, gives the
                                // not-in-service text in red. For example, data {status:0,
                                // channel:"a", desc:"b"} shows the number, the in-service text,
                                // then "a, b".
                                if (status == 0){
                                    mResultTextView.setText(mInputPhoneEditText.getText().toString() + "当前在网！ " + channel + ", " + desc);
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                                } else {
                                    mResultTextView.setText(mInputPhoneEditText.getText().toString() + "当前不在网！ " + channel + ", " + desc);
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_red));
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
                }break;
                case 1002:{
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(PhoneStatusCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    mResultTextView.setText("用户支付失败！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                }break;
                // 1003: the Bmob query failed or found no key row; the dialog only closes, and the
                // result text keeps its dashes.
                case 1003:{
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                }break;
                case 1004:{
                    //30s钟刷新一次banner广告
                    mRefreshAdTimer = new Timer();
                    // The task runs on the timer's own thread, first after 100 ms and then every
                    // 30 000 ms, calling addNativeAd on each run.
                    mRefreshAdTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //添加刷新banner广告
                            addNativeAd();
                        }
                    },100, 30 * 1000);//30s钟刷新一次banner广告
                }break;
            }
        }
    }
}

/*
 * Sells membership through an Alipay payment, and shows a banner ad while ads are enabled. A pay
 * click fetches payment records with a Bmob query, signs an order with the first record's RSA
 * private key and runs payV2 on a worker thread. On status "9000", the member flag is set locally
 * through GlobalInfo and on the server through a NewUser update. Either outcome stores a tip in
 * mTips and posts code 1000, after which MyHandler shows the tip and closes the activity. The
 * banner is rebuilt on every onResume and destroyed in onDestroy.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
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
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alipay.sdk.app.PayTask;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.AliPayInfo;
import com.bralera.ai.yonggongbao.bmobObject.NewUser;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.support.OrderInfoUtil2_0;
import com.bralera.ai.yonggongbao.support.PayResult;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class ToBeMemberActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {

    private static final String TAG = "ToBeMemberActivity";
    private ImageView mBackImageView = null;
    private Button mPayButton = null;
    /**
     * Toast text for the handler. It is set before each post of code 1000, because the handler
     * reads it only when that message runs.
     */
    private String mTips = "";
    private MyHandler mMyHandler = null;

    private ViewGroup mBannerContainer = null;
    private UnifiedBannerView mUnifiedBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tobe_member);
        initView();
        initData();
    }

    private void initView() {
        this.mBackImageView = (ImageView) this.findViewById(R.id.go_back_imageView);
        this.mBackImageView.setOnClickListener(this);
        this.mPayButton = (Button) this.findViewById(R.id.pay_button);
        this.mPayButton.setOnClickListener(this);
        mBannerContainer = (ViewGroup) this.findViewById(R.id.adcontent);
    }

    private void initData() {
        // Created on the UI thread, so messages posted from the payment thread run on the main
        // looper.
        this.mMyHandler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                this.finish();
                break;
            case R.id.pay_button:
                // The query has no conditions. If it returns no records or fails, the user sees
                // nothing and the activity stays open; a failure is only logged.
                BmobQuery<AliPayInfo> bmobQuery = new BmobQuery<>();
                bmobQuery.findObjects(new FindListener<AliPayInfo>() {
                    @Override
                    public void done(List<AliPayInfo> list, BmobException e) {
                        if (e == null) {
                            if (list.size() > 0) {
                                //广告支付
                                Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMapAD("YOUR_ALIPAY_APP_ID", true);
                                final String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                                String sign = OrderInfoUtil2_0.getSign(params, list.get(0).getRSA_PRIVATE(), true);
                                final String orderInfo = orderParam + "&" + sign;
                                // Runs on its own thread because payV2 blocks until the payment
                                // screen returns.
                                final Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // 构造PayTask 对象
                                        PayTask alipay = new PayTask(ToBeMemberActivity.this);
                                        // 调用支付接口，获取支付结果
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Log.i(TAG, result.toString());

                                        // 将返回的Result结果，交由sdk解析、组装成标准可读结果
                                        PayResult payResult = new PayResult(result);
                                        // 判断resultStatus 为9000则代表支付成功
                                        String resultStatus = payResult.getResultStatus();
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            // Only the member field is set on a fresh object,
                                            // which then updates the stored user object id. The
                                            // local flag is set first, so it is already true while
                                            // the server update is pending.
                                            NewUser user = new NewUser();
                                            user.setMember(true);
                                            GlobalInfo.setIsMember(ToBeMemberActivity.this, true);
                                            String userId = GlobalInfo.getUserObjectId(ToBeMemberActivity.this);
                                            // The tip is posted from the update callback, so after
                                            // a successful payment the activity closes only once
                                            // the server update has returned.
                                            user.update(userId, new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    Log.i(TAG, "支付成功");
                                                    mTips = "支付成功，重启APP后生效";
                                                    Message msg = new Message();
                                                    msg.arg1 = 1000;
                                                    mMyHandler.sendMessage(msg);
                                                }
                                            });
                                        } else {
                                            //支付失败
                                            Log.i(TAG, "支付失败");
                                            mTips = "支付失败";
                                            Message msg = new Message();
                                            msg.arg1 = 1000;
                                            mMyHandler.sendMessage(msg);
                                        }
                                    }
                                };
                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        } else {
                            Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Code 1000 is the only message handled. It shows mTips and finishes the activity, for success
     * and failure alike.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1==1000){
                Toast.makeText(ToBeMemberActivity.this, mTips, Toast.LENGTH_SHORT).show();
                ToBeMemberActivity.this.finish();
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is rebuilt on each resume, and only when Tools.isShowAd() allows it.
        if(Tools.isShowAd()){
            getBanner().loadAD();
        }
    }

    /**
     * 创建一个UnifiedBannerView的实例，并设置广告监听器
     *
     * @return 这个UnifiedBannerView实例
     */
    private UnifiedBannerView getBanner() {
        if (mUnifiedBannerView != null) {
            mBannerContainer.removeView(mUnifiedBannerView);
            mUnifiedBannerView.destroy();
        }
        mUnifiedBannerView = new UnifiedBannerView(this,
                "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID",
                this);
        mBannerContainer.addView(mUnifiedBannerView, getUnifiedBannerLayoutParams());
        return mUnifiedBannerView;
    }

    /**
     * 设置广告容器的宽高
     *
     * @return FrameLayout.LayoutParams
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        // The banner height comes from the screen width at a 6.4:1 ratio. A 1080-pixel-wide screen
        // gives 1080 / 6.4 = 168.75, rounded to 169 pixels.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4F));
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
        // Empties the container and destroys the banner, then clears the field.
        if(mBannerContainer!=null){
            mBannerContainer.removeAllViews();
            if(mUnifiedBannerView!=null){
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

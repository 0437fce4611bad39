/*
 * Shows a menu of two ID checks, each image starting its own activity, with one native express ad
 * below them. onCreate builds the views and the ad loader. Only when Tools.isShowAd() returns true
 * does it request up to three ads; one is picked at random, given interaction, dislike and, for
 * download ads, download listeners, and then rendered. When rendering succeeds, its view replaces
 * the container's contents, and a load error or a dislike choice clears the container. Back or
 * Home must be pressed twice within two seconds to finish, and onDestroy releases the chosen ad.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.DislikeDialog;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;

import java.util.List;
import java.util.Random;

public class IDCheckActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "IDCheckActivity";

    private ImageView mIDNameCheckImageView = null;  //身份证与姓名核验
    private ImageView mPoliceCheckImageView = null;  //身份证与公安核验


    /**
     * Holds at most one ad view. It is emptied before each request, on load error, on a dislike
     * choice and before each rendered view is added.
     */
    private FrameLayout mTTNativeContainer;  //广告容器
    private TTAdNative mTTAdNative;
    /**
     * Only the randomly chosen ad is kept in a field, and it is the one destroyed in onDestroy.
     */
    private TTNativeExpressAd mTTNativeAd;

    private MyHandler mMyHandler = null;

    /**
     * Time of the last first press, in milliseconds. Its initial 0 makes the first press always
     * show the toast, since the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_id_check);
        initView();
        initData();
        if (Tools.isShowAd()) {
            addTTNativeAd();    //加载广告
        }
    }

    private void initView() {
        mIDNameCheckImageView = findViewById(R.id.idcard_name_check_iv);
        mIDNameCheckImageView.setOnClickListener(IDCheckActivity.this);
        mPoliceCheckImageView = findViewById(R.id.police_check_iv);
        mPoliceCheckImageView.setOnClickListener(IDCheckActivity.this);

        mTTNativeContainer = findViewById(R.id.tt_native_container);

        //创建TTAdNative对象,传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(IDCheckActivity.this);
    }

    private void initData() {
        mMyHandler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.idcard_name_check_iv: //身份证核验
                intent = new Intent(IDCheckActivity.this, IdCardNameCheckActivity.class);
                IDCheckActivity.this.startActivity(intent);
                break;
            case R.id.police_check_iv:  //公安核验
                intent = new Intent(IDCheckActivity.this, IdPoliceCheckActivity.class);
                IDCheckActivity.this.startActivity(intent);
                break;
        }
    }

    private void addTTNativeAd() {

        // Clears any earlier ad view so a new request does not stack on top of an old one.
        mTTNativeContainer.removeAllViews();

        // setAdCount(3) asks for up to three ads, but only one of them is ever shown.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_SLOT_CODE_ID")   //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(640, 0) //期望个性化模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build();

        //请求广告，加载广告数据
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                mTTNativeContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container empty, and nothing is logged.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // With three ads, nextInt(3) returns 0, 1 or 2, each index equally likely.
                int index = new Random().nextInt(ads.size());   //随机展示其中一条广告
                mTTNativeAd = ads.get(index);
                // Listeners are bound before render() because the render outcome arrives only
                // through the interaction listener, whose onRenderSuccess puts the view on screen.
                bindAdListener(mTTNativeAd);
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
                Log.e("ExpressView", "render fail ");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView", "render suc ");
                Log.i(TAG, "渲染成功");
                // Removing first keeps the container at a single ad view.
                mTTNativeContainer.removeAllViews();
                mTTNativeContainer.addView(view);
            }

        });
        //立即绑定dislike
        bindDislike(ad, false);

        //仅下载类型的广告绑定下载回调
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // Non-download ads stop here with only the interaction and dislike listeners bound;
            // only download ads get the download listener.
            return;
        }

        //下载模式下，绑定下载回调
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

    /**
     * 设置广告的不喜欢
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // In the custom style, an ad with no filter words gets no dislike handler at all.
        if (customStyle) {
            //使用自定义样式

            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                //没有不喜欢的理由，直接return
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(IDCheckActivity.this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    Log.i(TAG, "点击 " + filterWord.getName());
                    mTTNativeContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            // Returns so that the default dislike callback is not also set on top of the custom
            // dialog.
            return;
        }

        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(IDCheckActivity.this, new TTAdDislike.DislikeInteractionCallback() {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home share the double-press rule, and returning true consumes the key so the
        // default handling does not run. Example: a press at 10000 ms shows the toast and stores
        // 10000. A press at 11500 ms gives 1500, at most 2000, so the activity finishes. A press
        // at 12500 ms would give 2500 and only show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when ads are turned off, or when loading failed or returned no ads.
        if (mTTNativeAd != null) {
            mTTNativeAd.destroy();
        }
        System.gc();
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                default:
                    break;
            }
        }
    }
}

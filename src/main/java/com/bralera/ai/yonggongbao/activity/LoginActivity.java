/*
 * Shows a phone-and-password login screen. It checks the entered password against NewUser records
 * fetched by a Bmob query and, on a match, stores the user's phone, member flag and object id
 * through GlobalInfo before closing. onCreate wires the views first, then creates the message
 * handler and loading dialog, then may request a banner ad; gotoLogin depends on that order
 * because it posts messages to the handler around the query. The loading dialog is shown and
 * dismissed only through arg1 codes 102 and 103 sent to MyHandler. The banner path requests three
 * express ads, renders one picked at random and puts its view into the container once rendering
 * succeeds, with dislike and download listeners attached first.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.NewUser;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.support.Md5Utils;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.DislikeDialog;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;

import java.util.List;
import java.util.Random;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * 消息处理器
     */
    private MyHandler mMyHandler = null;

    /**
     * 登录加载中
     */
    private Dialog mLoadProgressDialog = null;

    /**
     * 手机号输入框
     */
    private EditText mUserPhoneEditText = null;

    /**
     * 密码输入框
     */
    private EditText mUserPswEditText = null;

    /**
     * 登录按钮
     */
    private Button mLoginButton = null;

    /**
     * 去注册
     */
    private Button mGotoRegisterButton = null;

    /**
     * 用户协议
     */
    private Button mUserAgreementButton = null;

    /**
     * 隐私条约
     */
    private Button mPrivacyPolicyButton = null;
    /**
     * 广告相关
     * */
    //穿山甲，BannerAD
    private FrameLayout mTTBannerContainer;
    /**
     * Created in initView from the shared TTAdManagerHolder instance and used only by
     * addTTBannerAd to request banners.
     */
    private TTAdNative mTTAdNative;
    /**
     * Holds the ad chosen for display so onDestroy can destroy it; it stays null when ads are off
     * or no ad list arrived.
     */
    private TTNativeExpressAd mTTBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android does not allow window features to be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initView();
        // Runs after initView because it writes to the edit texts found there, and it creates
        // mMyHandler before any click can reach gotoLogin.
        initData();
        // Ads are requested only when Tools.isShowAd allows it; otherwise the banner container is
        // left as laid out and mTTBannerAd stays null.
        if (Tools.isShowAd()){
            addTTBannerAd();
        }
    }

    /**
     * Looks up each widget and registers this activity as the click listener for all four buttons,
     * so every tap is routed through onClick by view id.
     */
    private void initView() {
        //手机
        this.mUserPhoneEditText = this.findViewById(R.id.user_phone_editText);
        //密码
        this.mUserPswEditText = this.findViewById(R.id.password_editText);
        //登录
        this.mLoginButton = this.findViewById(R.id.login_button);
        this.mLoginButton.setOnClickListener(this);
        //去注册
        this.mGotoRegisterButton = this.findViewById(R.id.goto_register_button);
        this.mGotoRegisterButton.setOnClickListener(this);
        //用户协议
        this.mUserAgreementButton = this.findViewById(R.id.user_agreement_button);
        this.mUserAgreementButton.setOnClickListener(this);
        //隐私条约
        this.mPrivacyPolicyButton = this.findViewById(R.id.privacy_policy_button);
        this.mPrivacyPolicyButton.setOnClickListener(this);
        //广告
        this.mTTBannerContainer = findViewById(R.id.tt_banner_container);
        // The ad loader is built even when ads are turned off, though only addTTBannerAd uses it.
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    private void initData() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so showing and dismissing the dialog run on the main thread.
        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(LoginActivity.this, "正在登陆...");
        // Prefills the phone saved by the last successful login and always clears the password, so
        // the user retypes it every time the screen opens.
        this.mUserPhoneEditText.setText(GlobalInfo.getUserPhone(LoginActivity.this));
        this.mUserPswEditText.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                //登录
                gotoLogin();
                break;
            case R.id.goto_register_button:
                //去注册
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing here means leaving registration does not return to this screen; the
                // two agreement screens, by contrast, keep it on the back stack.
                finish();
                break;
            case R.id.user_agreement_button:
                //用户协议
                startActivity(new Intent(LoginActivity.this, UserConcealActivity.class));
                break;
            case R.id.privacy_policy_button:
                //隐私条约
                startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * 登录
     */
    private void gotoLogin() {
        // Each field is only checked for emptiness, phone before password, so with both empty only
        // the phone message appears; no format check is done before querying.
        final String phoneValue = this.mUserPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phoneValue)) {
            Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        final String pswValue = this.mUserPswEditText.getText().toString();

        if (TextUtils.isEmpty(pswValue)) {
            Toast.makeText(LoginActivity.this, "用户密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        /**
         * 开启加载中
         * */
        Message message = new Message();
        // Code 102 tells MyHandler to show the loading dialog; it goes through the handler queue
        // rather than calling show directly.
        message.arg1 = 102;
        mMyHandler.sendMessage(message);

        // Matches users whose user_phone_number equals the typed text exactly; the password is
        // compared locally once the record arrives.
        BmobQuery<NewUser> phoneBmobQuery = new BmobQuery<NewUser>();
        phoneBmobQuery.addWhereEqualTo("user_phone_number", phoneValue);
        phoneBmobQuery.findObjects(new FindListener<NewUser>() {
            @Override
            public void done(List<NewUser> list, BmobException e) {
                /**
                 * 关闭加载中
                 * */
                Message message = new Message();
                // Code 103 dismisses the dialog for every outcome (match, mismatch, no record or
                // query error) because it is sent before any branch.
                message.arg1 = 103;
                mMyHandler.sendMessage(message);

                if (e == null) {
                    // Only the first returned record is checked if several share the phone.
                    // Example: with a plain password stored, typing it matches through the first
                    // test, unless that password is itself 32 lowercase hex characters.
                    if (list.size() > 0) {
                        //明文或MD5密码任一匹配即可；存的是MD5摘要时，输入摘要本身不算匹配
                        if ((list.get(0).getPassword().equals(pswValue) && !pswValue.matches("[0-9a-f]{32}")) || list.get(0).getPassword().equals(Md5Utils.md5Digest(pswValue))) {
                            //登陆成功
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            //存储用户信息
                            GlobalInfo.setUserPhone(LoginActivity.this, list.get(0).getUser_phone_number());
                            // The object id is stored twice, once as the user id and again as the
                            // invite code.
                            GlobalInfo.setIsMember(LoginActivity.this, list.get(0).isMember());
                            GlobalInfo.setUserObjectId(LoginActivity.this, list.get(0).getObjectId());
                            //我的注册码
                            GlobalInfo.setMyInviteCode(LoginActivity.this, list.get(0).getObjectId());
                            //关闭登录界面
                            finish();
                        } else {
                            //登陆失败
                            Toast.makeText(LoginActivity.this, "账号或密码错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //账号在数据库里不存在
                        Toast.makeText(LoginActivity.this, "账号或密码错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //查询失败
                    Toast.makeText(LoginActivity.this, "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 广告有关的东西
     * */

    //穿山甲

    private void addTTBannerAd() {
        //加载横幅广告
        mTTBannerContainer.removeAllViews();
        // Requests three banner ads with an accepted express width of 640 and a 640 by 320 image
        // size; the list that comes back goes to onNativeExpressAdLoad, which keeps one.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("941118361") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(640f,0) //期望模板广告view的size
                .setImageAcceptedSize(640,320)
                .build();
        //请求加载广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                // A failed load leaves the container empty, since it was already cleared before
                // the request.
                mTTBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result leaves the container blank and mTTBannerAd unchanged.
                if (list == null || list.size() == 0) {
                    return;
                }

                // Picks a uniform index from 0 to size minus one; with three ads returned, each
                // has a one-in-three chance of being shown.
                int showIndex = new Random().nextInt(list.size()); //随机展示
                mTTBannerAd = list.get(showIndex);
                bindBannerAdListener(mTTBannerAd);
                // The rendered view reaches the screen only in onRenderSuccess, whose listener
                // bindBannerAdListener registered just above.
                mTTBannerAd.render();
            }
        });
    }

    /**
     * Attaches the display callbacks and dislike handling, then a download listener for
     * download-type ads only; that listener just logs state changes.
     */
    private void bindBannerAdListener(TTNativeExpressAd ad){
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
                // Clearing first keeps at most one ad view in the container, even if a render
                // succeeds more than once.
                mTTBannerContainer.removeAllViews(); //这里一定要记得remove所有的view
                mTTBannerContainer.addView(view);
            }
        });
        // Passes false, so the SDK's own dislike callback is used and the custom DislikeDialog
        // branch is not taken from here.
        bindDislikeBannerAd(ad, false);
        //仅下载类广告设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) { return; }
        //设置下载监听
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
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i(TAG, "点击安装");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i(TAG, "安装完成，点击图片打开");
            }
        });
    }

    //dislike相关
    private void bindDislikeBannerAd(TTNativeExpressAd ad, boolean customStyle) {
        // With customStyle the ad gets a DislikeDialog built from its filter words, and no dialog
        // is set when the ad has none; otherwise the SDK callback is used. On either path, picking
        // a reason removes the banner.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()){
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    Log.i(TAG, "点击 " + filterWord.getName());
                    //移除广告
                    mTTBannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(LoginActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Log.i(TAG, "点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                mTTBannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "点击取消");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTTBannerAd is null when ads were off or no ad loaded, so destroy is called only if one
        // was chosen.
        if (mTTBannerAd != null) {
            mTTBannerAd.destroy();
        }
        System.gc();
    }

    /**
     * Handles UI work posted by gotoLogin on the main thread: 100 shows msg.obj as a toast when
     * its text is not empty, 102 shows the loading dialog and 103 dismisses it only if it is
     * showing; any other code does nothing.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1){
                case 100:
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())){
                        Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 102:
                    //加载中
                    if (mLoadProgressDialog != null){
                        mLoadProgressDialog.show();
                    }
                    break;
                case 103:
                    //加载结束
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}

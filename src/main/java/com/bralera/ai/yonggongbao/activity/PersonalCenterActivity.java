/*
 * Runs the personal-center screen. It shows the signed-in phone number with the invite code and
 * the member status read from GlobalInfo, routes taps on its rows to other screens, and handles
 * logout, account deletion and a double-press exit. Login state lives only in GlobalInfo: logout
 * clears it and rewrites the affected views at once, and onResume reads it again so changes made
 * on other screens appear on return. When Tools.isShowAd() is true, a banner ad is requested once
 * on creation and a native ad on every resume. Each load picks one ad at random from the batch,
 * destroys the rest and puts the view into its container only after rendering succeeds, and
 * onDestroy releases the ads still held.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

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
import com.bralera.ai.yonggongbao.dialog.MessageDialog;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.DislikeDialog;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;

import java.util.List;
import java.util.Random;

/**
 * Registers itself as the click listener of every tappable view in initView, so a single onClick
 * dispatches on the view id.
 */
public class PersonalCenterActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "PersonalCenterActivity";

    private ImageView mSettingAppIv = null;
    private RelativeLayout mCreateWordRecordLayout = null; //  "我的文书记录" 布局
    private RelativeLayout mMyInvitorListLayout = null; // "我的邀请列表" 布局
    private RelativeLayout mSendOutFileLayout = null; //本人的文件发送布局
    private TextView mPhoneTextView = null; // "手机号" 布局
    private TextView isMemberTextView = null; // "是否会员" 布局

    private RelativeLayout mBeMemberLayout = null; // 成为会员
    private RelativeLayout mUserAgreementLayout = null; // 服务协议
    private RelativeLayout mPrivacyPolicyLayout = null; // 隐私政策

    private RelativeLayout mQuitAppLayout = null; // 退出应用布局
    private RelativeLayout mWrittenOffLayout = null; // 注销用户信息
    /**
     * Kept in a field so the dialog's button handlers, which run after MessageDialog.show has
     * returned and the field is set, can dismiss it.
     */
    private Dialog mWriteOffDialog = null;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the very first press always shows the hint.
     */
    private long exitTime = 0;

    /**
     * Created in initView and used by both ad loaders, so it must exist before initData requests
     * the banner.
     */
    private TTAdNative mTTAdNative; //穿山甲广告的实例
    private FrameLayout mTTBannerContainer;
    /**
     * Banner chosen from its batch, held so onDestroy can release it.
     */
    private TTNativeExpressAd mTTBannerAd;

    private FrameLayout mTTNativeContainer;
    /**
     * Native ad currently bound to mTTNativeContainer; each new batch destroys the previous one
     * before replacing it, and onDestroy releases the last.
     */
    private TTNativeExpressAd mTTNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_center);
        // initView must come first because it assigns the views and mTTAdNative that the banner
        // request in initData relies on.
        initView();
        initData();
    }


    /**
     * Looks up each row, makes this activity its click listener and creates the ad loader; a view
     * id missing from the layout would make findViewById return null and the following call throw.
     */
    private void initView() {
        mSettingAppIv = (ImageView)findViewById(R.id.setting_app_iv);
        mSettingAppIv.setOnClickListener(this);
        // Raised above its siblings in the z-order so overlapping views in the same parent do not
        // cover it.
        mSettingAppIv.bringToFront();

        mCreateWordRecordLayout = (RelativeLayout)findViewById(R.id.create_word_record_layout);
        mCreateWordRecordLayout.setOnClickListener(this);

        mMyInvitorListLayout = (RelativeLayout)findViewById(R.id.my_invitor_list_layout);
        mMyInvitorListLayout.setOnClickListener(this);

        mSendOutFileLayout = (RelativeLayout) findViewById(R.id.send_file_to_friends_layout);
        mSendOutFileLayout.setOnClickListener(this);

        mPhoneTextView = (TextView)findViewById(R.id.phone_textView);
        mPhoneTextView.setOnClickListener(this);
        // Selectable so the shown phone number and invite code can be copied; its click only acts
        // when nobody is signed in.
        mPhoneTextView.setTextIsSelectable(true);

        isMemberTextView = (TextView)findViewById(R.id.is_member_textView);
        isMemberTextView.setOnClickListener(this);

        mBeMemberLayout = (RelativeLayout)findViewById(R.id.member_layout);
        mBeMemberLayout.setOnClickListener(this);

        mUserAgreementLayout = (RelativeLayout)findViewById(R.id.user_agreement_layout);
        mUserAgreementLayout.setOnClickListener(this);

        mPrivacyPolicyLayout = (RelativeLayout)findViewById(R.id.privacy_policy_layout);
        mPrivacyPolicyLayout.setOnClickListener(this);

        mQuitAppLayout = (RelativeLayout)findViewById(R.id.logout_layout);
        mQuitAppLayout.setOnClickListener(this);

        mWrittenOffLayout = (RelativeLayout)findViewById(R.id.written_off_layout);
        mWrittenOffLayout.setOnClickListener(this);

        //穿山甲
        mTTBannerContainer = (FrameLayout)findViewById(R.id.tt_banner_container);
        mTTNativeContainer = (FrameLayout) findViewById(R.id.tt_native_container);
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    private void initData() {
        // The banner is requested only here, once per creation, while the native ad is reloaded on
        // every resume.
        if (Tools.isShowAd()) {
            addTTBannerAd();
        }
    }


    @Override
    public void onClick(View v) {
        // Throughout this method a stored phone number that is null or empty counts as signed out.
        switch (v.getId()) {
            case R.id.setting_app_iv:
                startActivity(new Intent(PersonalCenterActivity.this, AboutAppActivity.class));
                break;
            case R.id.phone_textView:
                String userPhone = GlobalInfo.getUserPhone(PersonalCenterActivity.this);
                // When a user is signed in, tapping the number does nothing.
                if (TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                }
                break;
            case R.id.is_member_textView:
                //未登录先去登录，已登录进入会员页面
                String phoneIs = GlobalInfo.getUserPhone(PersonalCenterActivity.this);
                if (TextUtils.isEmpty(phoneIs)) {
                    Toast.makeText(PersonalCenterActivity.this, "请您先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                } else {
                    // Existing members only get a toast; the member screen opens either way.
                    if (GlobalInfo.getIsMember(PersonalCenterActivity.this)) {
                        Toast.makeText(PersonalCenterActivity.this, "您已经是会员，无需再支付", Toast.LENGTH_SHORT).show();
                    }
                    startActivity(new Intent(PersonalCenterActivity.this, ToBeMemberActivity.class));
                }
                break;
            // Same handling as the member-status text: sign in first, otherwise open the member
            // screen, with a toast for existing members.
            case R.id.member_layout:
                String phone = GlobalInfo.getUserPhone(PersonalCenterActivity.this);
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PersonalCenterActivity.this, "请您先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                } else {
                    if (GlobalInfo.getIsMember(PersonalCenterActivity.this)) {
                        Toast.makeText(PersonalCenterActivity.this, "您已经是会员，无需再支付", Toast.LENGTH_SHORT).show();
                    }
                    startActivity(new Intent(PersonalCenterActivity.this, ToBeMemberActivity.class));
                }
                break;
            case R.id.send_file_to_friends_layout:
                Intent intent = new Intent(PersonalCenterActivity.this, IDFileListsActivity.class);
                intent.putExtra("ID_CARD_FILE_TYPE", 0);
                startActivity(intent);
                break;
            case R.id.user_agreement_layout:
                startActivity(new Intent(PersonalCenterActivity.this, UserConcealActivity.class));
                break;
            case R.id.privacy_policy_layout:
                startActivity(new Intent(PersonalCenterActivity.this, PrivacyPolicyActivity.class));
                break;
            case R.id.my_invitor_list_layout:
                String userPhoneNumber = GlobalInfo.getUserPhone(PersonalCenterActivity.this);
                // The invite list requires sign-in, unlike the document records below, which open
                // without a check.
                if (TextUtils.isEmpty(userPhoneNumber)) {
                    Toast.makeText(PersonalCenterActivity.this, "请您先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(PersonalCenterActivity.this, MyInvitorListActivity.class));
                }
                break;
            case R.id.create_word_record_layout:
                startActivity(new Intent(PersonalCenterActivity.this, CreateWordRecordListsActivity.class));
                break;
            case R.id.logout_layout:
                // 退出登录的功能
                logout();
                break;
            case R.id.written_off_layout:
                writeOffUser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so each return to this screen requests a new batch and shows a
        // freshly chosen native ad.
        if (Tools.isShowAd()) {
            addTTNativeAd();
        }
        // 显示本人的手机号和会员状态
        String userPhone = GlobalInfo.getUserPhone(this);
        if (TextUtils.isEmpty(userPhone)) {
            mPhoneTextView.setText("单击登录");
            mQuitAppLayout.setVisibility(View.GONE);// 界面布局整体隐藏退出的按钮
        } else {
            // The phone number and invite code are both read from GlobalInfo and shown in one
            // line, separated by two spaces and a label.
            mPhoneTextView.setText(GlobalInfo.getUserPhone(PersonalCenterActivity.this) + "  我的邀请码：" + GlobalInfo.getMyInviteCode(PersonalCenterActivity.this));// 显示手机号和邀请码
            mQuitAppLayout.setVisibility(View.VISIBLE); // 显示退出按钮的布局
        }

        // Membership is read separately from the phone number, so a signed-out state shows as
        // non-member only because logout resets the flag to false.
        if (GlobalInfo.getIsMember(PersonalCenterActivity.this)) {
            isMemberTextView.setText("会员");
            isMemberTextView.setTextColor(Color.RED);
        } else {
            isMemberTextView.setText("非会员");
            isMemberTextView.setTextColor(Color.GRAY);
        }
    }

    // 退出登录
    private void logout() {
        // Empty values make the TextUtils.isEmpty checks in onClick and onResume treat the user as
        // signed out.
        GlobalInfo.setUserPhone(this, "");  // 退出的时候全局赋值为空字符串
        GlobalInfo.setUserObjectId(this, "");
        GlobalInfo.setIsMember(PersonalCenterActivity.this, false);
        // The views are updated directly because onResume does not run again while this activity
        // stays in front.
        mQuitAppLayout.setVisibility(View.GONE); // 隐藏退出按钮布局
        mPhoneTextView.setText("单击登录");
        isMemberTextView.setText("非会员");
        isMemberTextView.setTextColor(Color.GRAY);
    }

    /**
     * Opens a confirm dialog before deleting the account. The first handler only closes the
     * dialog; the second asks the server to delete the user record and logs out locally once it
     * is deleted.
     */
    private void writeOffUser() {
        mWriteOffDialog = MessageDialog.show(PersonalCenterActivity.this,"确定要注销您的账户吗？注销会将您信息全部删除！", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWriteOffDialog != null) {
                    mWriteOffDialog.dismiss();
                }
            }
        }, R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the delete request starts, so the outcome is reported
                // only by a toast.
                if (mWriteOffDialog != null) {
                    mWriteOffDialog.dismiss();
                }
                // 注销
                String userObjectId = GlobalInfo.getUserObjectId(PersonalCenterActivity.this);
                // With no stored object id there is no server record to delete; only the local
                // state is cleared.
                if (!TextUtils.isEmpty(userObjectId)) {
                    NewUser user = new NewUser();
                    // Only the object id is set; it identifies the server record that delete
                    // removes.
                    user.setObjectId(userObjectId);
                    // The delete runs asynchronously. Only a deleted record logs out and reports
                    // success; on a failure the user stays logged in and is told so.
                    user.delete(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e != null) {
                                Log.e(TAG, e.getMessage());
                                Toast.makeText(PersonalCenterActivity.this, "注销失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                logout();
                                Toast.makeText(PersonalCenterActivity.this, "注销成功！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    logout();
                    Toast.makeText(PersonalCenterActivity.this, "注销成功！", Toast.LENGTH_SHORT).show();
                }
            }
        }, R.string.button_sure);

    }

    private void addTTNativeAd() {
        // Cleared before the request, so after a failure or an empty batch the container stays
        // empty instead of showing the previous ad.
        mTTNativeContainer.removeAllViews();
        // Requests three template ads with an accepted width of 640 dp; one of those returned is
        // picked at random.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_NATIVE_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                mTTNativeContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty batch returns early, leaving the previous mTTNativeAd held but
                // no longer shown, since the container was already cleared.
                if (list == null || list.size() == 0) {
                    return;
                }
                Random random = new Random();
                // nextInt(size) yields 0 to size-1; with three ads returned the index is 0, 1 or
                // 2, each equally likely.
                int index = random.nextInt(list.size());
                // The ad shown before this batch and the batch's unchosen ads are not used again.
                if (mTTNativeAd != null) {
                    mTTNativeAd.destroy();
                }
                mTTNativeAd = list.get(index);
                for (TTNativeExpressAd ad : list) {
                    if (ad != mTTNativeAd) {
                        ad.destroy();
                    }
                }
                // Bound before render() so that onRenderSuccess, the only place the ad view is
                // added to the container, is in place when rendering finishes.
                bindAdListener(mTTNativeAd);
                mTTNativeAd.render();
            }
        });
    }

    /**
     * Wires the native ad's callbacks: a successful render puts the ad view into the container, a
     * dislike choice clears it, and only download-type ads also get a download listener, which
     * just logs.
     */
    private void bindAdListener(final TTNativeExpressAd ad) {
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
                // Emptied first so the container holds only this ad's view.
                mTTNativeContainer.removeAllViews();
                mTTNativeContainer.addView(view);
            }
        });

        //dislike设置
        bindDislike(ad, false);

        // 只有下载类广告才需要下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        //可选，下载监听设置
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
     * With customStyle true, the app's DislikeDialog is built from the ad's filter words and a
     * chosen reason clears the native container; an ad with no filter words then gets no dislike
     * handling. With false, the SDK's default dislike popup is attached to this activity, a
     * selection clears the container and cancel only logs.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    Log.i(TAG, "点击 " + filterWord.getName());
                    // Removing the views hides the ad without destroying it; mTTNativeAd stays
                    // held until the next batch or onDestroy.
                    mTTNativeContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                Log.i(TAG, "点击 " + value);
                mTTNativeContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "点击取消");
            }
        });
    }



    /**
     * Requests three banner template ads 640 dp wide and shows one picked at random; it runs only
     * once per creation, from initData.
     */
    private void addTTBannerAd() {
        //移除之前的广告View
        mTTBannerContainer.removeAllViews();

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId("YOUR_BANNER_AD_CODE_ID")
                .setSupportDeepLink(true)
                //请求广告数量为3条
                .setAdCount(3)
                //个性化模板广告需要设置期望个性化模板广告的大小,单位dp,请传入实际需要的大小
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                // A failed request leaves the banner area empty.
                mTTBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty batch leaves the banner container empty, since it was cleared
                // before the request.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Random random = new Random();
                int index = random.nextInt(ads.size());
                // This method runs once per creation, so no earlier banner is held when this one
                // is stored for onDestroy.
                mTTBannerAd = ads.get(index);
                // The unchosen banners are not used.
                for (TTNativeExpressAd ad : ads) {
                    if (ad != mTTBannerAd) {
                        ad.destroy();
                    }
                }
                bindBannerAdListener(mTTBannerAd);
                mTTBannerAd.render();
            }
        });
    }

    /**
     * Same wiring as bindAdListener, but rendering and dislike act on mTTBannerContainer.
     */
    private void bindBannerAdListener(TTNativeExpressAd ad) {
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
                // Replaces anything in the banner container with the rendered banner view.
                mTTBannerContainer.removeAllViews();
                mTTBannerContainer.addView(view);
            }
        });

        //dislike设置
        bindDislikeBannerAd(ad, false);

        // 只有下载类广告才需要下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        //可选，下载监听设置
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
     * Banner counterpart of bindDislike; a dislike choice empties the banner container while the
     * ad itself stays held in mTTBannerAd.
     */
    private void bindDislikeBannerAd(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    Log.i(TAG, "点击 " + filterWord.getName());
                    mTTBannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                Log.i(TAG, "点击 " + value);
                mTTBannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "点击取消");
            }
        });
    }

    /**
     * Back, and the HOME code, are consumed: the first press shows an exit hint and a second
     * within 2000 ms finishes the activity. With exitTime 0, a press at 10000 ms gives 10000 >
     * 2000, shows the hint and stores 10000; a press at 11500 gives 1500 and finishes; one at
     * 12500 instead gives 2500 and shows the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true stops the default back handling, so the first press does not close
            // the activity.
            return true;
        }
        // Any other key keeps the framework's default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the two ads still held; the other ads of each batch were destroyed as soon as
        // that batch arrived.
        if (mTTNativeAd != null) {
            mTTNativeAd.destroy();
        }
        if (mTTBannerAd != null) {
            mTTBannerAd.destroy();
        }
        // System.gc only asks for a collection; the runtime may ignore the request.
        System.gc();
    }
}

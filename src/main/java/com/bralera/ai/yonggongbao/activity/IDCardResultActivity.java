/*
 * Shows the fields read from an ID-card photo and lets the user correct them, save them with extra
 * details, or pass the name and number to two check screens. onCreate binds the views. initData
 * then reads the IMAGE_PATH extra and posts message 1000 to MyHandler, which shows a loading
 * dialog and starts a worker thread that calls AuthService. The worker stores the result in
 * mIDCardInfoJson and posts message 1001, whose handler dismisses the dialog and copies each
 * recognized field into its EditText. When ads are enabled, a banner and a native express ad are
 * each loaded separately, and one ad per slot is picked at random, rendered and placed in its
 * container. onDestroy releases the dialog and both ads.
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
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.DislikeDialog;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Handles clicks itself through the single onClick switch, so every clickable view registered in
 * initView must have a case there.
 */
public class IDCardResultActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "IDCardResultActivity";

    private ImageView mBackImageView = null;
    private ImageView mRecordImageView = null;
    /**
     * Stays empty unless initData finds the IMAGE_PATH extra; the worker thread reads it when
     * message 1000 is handled.
     */
    private String mImagePath = "";
    /**
     * Written on the worker thread and read on the main thread only after message 1001, so the
     * Handler message orders the two accesses; stays null if recognition returns null, and then
     * the fields are left blank.
     */
    private JSONObject mIDCardInfoJson;

    private EditText mIDInfoName = null;
    private EditText mIDInfoSex = null;
    private EditText mIDInfoNationality = null;
    private EditText mIDInfoBirthday = null;
    private EditText mIDInfoAddress = null;
    private EditText mIDInfoNumber = null;

    private Button mIdcardNameCheckButton = null;
    private Button mPoliceCheckButton = null;
    private Button mReStartButton = null;

    /**
     * Fields the user fills in by hand; they are read only when saving, together with the
     * recognized fields.
     */
    private EditText mOrderNumberEditText = null;
    private EditText mAddNameEditText = null;
    private EditText mPhoneNumberEditText = null;
    private EditText mEducationEditText = null;
    private EditText mBankCardEditText = null;

    private Button mSaveToExcelButton = null;

    /**
     * Created anew each time message 1000 is handled; dismissed on 1001 or in onDestroy.
     */
    private Dialog mLoadProgressDialog = null;
    /**
     * Must exist before any message is sent, because both initData and the worker thread post
     * through it.
     */
    private MyHandler mMyHandler = null;

    //广告部分
    private TTAdNative mTTAdNative;
    /**
     * The one banner ad picked from the last successful load, kept so onDestroy can destroy it;
     * null until a load delivers ads.
     */
    private TTNativeExpressAd mTTBannerAd;
    private FrameLayout mTTBannerContainer;
    /**
     * Same role as the banner field, but for the native slot.
     */
    private TTNativeExpressAd mTTNativeAd;
    private FrameLayout mTTNativeContainer;

    /**
     * Leads to login or to the membership screen instead of hiding ads directly.
     */
    private Button mDeleteADBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_result_idcard);
        // initView must run first: it creates mTTAdNative and finds the ad containers, and the ad
        // loaders below use both.
        initView();
        initData();

        // When Tools.isShowAd is false no ad is requested, and the ad fields stay null, which
        // onDestroy checks for.
        if(Tools.isShowAd()){
            addTTBannerAd();
            addTTNativeAd();
        }
    }

    /**
     * Looks up every view and registers this activity as the click listener for the image views
     * and buttons; the EditTexts get no listener and are read only when a button is pressed.
     */
    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mRecordImageView = (ImageView) findViewById(R.id.idcard_record_imageView);
        mRecordImageView.setOnClickListener(this);

        mIDInfoName = (EditText) findViewById(R.id.info_name_EditText);
        mIDInfoSex = (EditText) findViewById(R.id.info_sex_EditText);
        mIDInfoNationality = (EditText) findViewById(R.id.info_nationality_EditText);
        mIDInfoBirthday = (EditText) findViewById(R.id.info_birthday_EditText);
        mIDInfoAddress = (EditText) findViewById(R.id.info_address_EditText);
        mIDInfoNumber = (EditText) findViewById(R.id.info_number_EditText);

        mOrderNumberEditText = (EditText) findViewById(R.id.order_number_EditText);
        mAddNameEditText = (EditText) findViewById(R.id.add_name_EditText);
        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_EditText);
        mEducationEditText = (EditText) findViewById(R.id.education_EditText);
        mBankCardEditText = (EditText) findViewById(R.id.bank_number_EditText);



        mIdcardNameCheckButton = (Button) findViewById(R.id.idcard_name_check_button);
        mIdcardNameCheckButton.setOnClickListener(this);
        mPoliceCheckButton = (Button) findViewById(R.id.police_check_button);
        mPoliceCheckButton.setOnClickListener(this);
        mReStartButton = (Button) findViewById(R.id.read_again_button);
        mReStartButton.setOnClickListener(this);
        mSaveToExcelButton = (Button) findViewById(R.id.save_excel_button);
        mSaveToExcelButton.setOnClickListener(this);
        mDeleteADBtn = (Button) findViewById(R.id.delete_ad_Button);
        mDeleteADBtn.setOnClickListener(this);

        mTTBannerContainer = (FrameLayout) findViewById(R.id.tt_banner_container);
        mTTNativeContainer = (FrameLayout) findViewById(R.id.tt_native_container);
        // Ad loader bound to this activity; both add*Ad methods share it.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    /**
     * Without an IMAGE_PATH extra no message is sent, so recognition never runs and the fields
     * stay empty.
     */
    private void initData() {
        mMyHandler = new MyHandler();
        Intent intent = this.getIntent();
        if(intent != null && intent.getExtras() != null && intent.getExtras().getString("IMAGE_PATH") != null){
            mImagePath = intent.getExtras().getString("IMAGE_PATH");
            // arg1 carries the step code, not what; 1000 starts recognition. Posting instead of
            // calling directly lets it run on the main looper after onCreate returns.
            Message message = new Message();
            message.arg1 = 1000;
            mMyHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; ids not listed fall to default and do nothing.
        switch (v.getId()){
            case R.id.go_back_imageView:
                this.finish();
                break;
            case R.id.idcard_record_imageView:
                Intent recordIntent = new Intent(this, IDFileListsActivity.class);
                startActivity(recordIntent);
                break;
            // Sends the current text of the name and number fields, including user edits, not the
            // raw recognition result.
            case R.id.idcard_name_check_button:
                Intent intent = new Intent(this, IdCardNameCheckActivity.class);
                intent.putExtra("PREFERENCES_GLOBAL_IDCARD_NAME", mIDInfoName.getText().toString());
                intent.putExtra("PREFERENCES_GLOBAL_IDCARD_NUMBER", mIDInfoNumber.getText().toString());
                startActivity(intent);

                break;
            case R.id.police_check_button:
                Intent police_intent = new Intent(this, IdPoliceCheckActivity.class);
                police_intent.putExtra("PREFERENCES_GLOBAL_IDCARD_NAME", mIDInfoName.getText().toString());
                police_intent.putExtra("PREFERENCES_GLOBAL_IDCARD_NUMBER", mIDInfoNumber.getText().toString());
                startActivity(police_intent);
                break;
            // Behaves exactly like the back arrow: closing this screen ends the result view.
            case R.id.read_again_button:
                this.finish();
                break;
            case R.id.save_excel_button:
                gotoSaveInfo();
                break;
            case R.id.delete_ad_Button:
                // An empty stored phone is treated as not logged in.
                if(TextUtils.isEmpty(GlobalInfo.getUserPhone(this))){
                    Toast.makeText(this, "请您先登录", Toast.LENGTH_SHORT).show();
                    Intent intent_login = new Intent(this, LoginActivity.class);
                    startActivity(intent_login);
                } else{
                    // Members get the toast but still go on to ToBeMemberActivity, since there is
                    // no return after it.
                    if(GlobalInfo.getIsMember(this)){
                        Toast.makeText(this,"您已经是会员，无需再支付",Toast.LENGTH_SHORT).show();
                    }
                    Intent intent_to_be_member = new Intent(this, ToBeMemberActivity.class);
                    startActivity(intent_to_be_member);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects every text field and hands them to Tools.saveIDCardInfomation positionally, with
     * two empty strings in the ninth and tenth slots; the order must match that method's parameter
     * list. The boolean result chooses between the success and failure toasts.
     */
    private void gotoSaveInfo() {
        boolean result = Tools.saveIDCardInfomation(this,mIDInfoName.getText().toString(),mIDInfoNumber.getText().toString(),
                mIDInfoNationality.getText().toString(),mIDInfoBirthday.getText().toString(),
                mIDInfoAddress.getText().toString(),mIDInfoSex.getText().toString(),
                mOrderNumberEditText.getText().toString(),mAddNameEditText.getText().toString(),
                "","",mPhoneNumberEditText.getText().toString(),
                mEducationEditText.getText().toString(),mBankCardEditText.getText().toString());
        Log.i(TAG,"saveIDCardInfomation result is " + result);
        if(result){
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        } else{
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner, non-static class, so it can reach the activity's fields; it is created on the main
     * thread, so handleMessage runs there. Steps are keyed by arg1: 1000 starts recognition and
     * 1001 applies the result; other values are ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    // The dialog is shown before the thread starts, so it covers the whole
                    // recognition call.
                    mLoadProgressDialog = LoadProgress.createDialog(IDCardResultActivity.this,
                            IDCardResultActivity.this.getString(R.string.harding_loading));
                    mLoadProgressDialog.show();
                    // Recognition runs off the main thread, and its result is handed back only
                    // through the 1001 message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // May return null; case 1001 checks for that.
                            mIDCardInfoJson = AuthService.getIdcardIdentificateResult(IDCardResultActivity.this, mImagePath);
                            Message message = new Message();
                            message.arg1 = 1001;
                            mMyHandler.sendMessage(message);
                        }
                    }).start();
                    break;
                // Runs on the main thread once the worker has stored its result.
                case 1001:
                    // The isShowing check avoids dismissing a dialog that is already gone.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }

                    // Expects {"words_result": {field name: {"words": text}}}. A missing key
                    // leaves that field as it was, and a key without "words" sets it to an empty
                    // string. For example, if words_result holds only 性别 with words 男, only the
                    // sex field changes.
                    if(mIDCardInfoJson != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson.optJSONObject("words_result");
                        if(idcardInfoJson != null){
                            JSONObject json;
                            json = idcardInfoJson.optJSONObject("住址");
                            if(json != null){
                                mIDInfoAddress.setText(json.optString("words",""));
                            }

                            json = idcardInfoJson.optJSONObject("出生");
                            if(json != null){
                                mIDInfoBirthday.setText(json.optString("words",""));
                            }


                            json = idcardInfoJson.optJSONObject("姓名");
                            if(json != null){
                                mIDInfoName.setText(json.optString("words",""));
                            }

                            json = idcardInfoJson.optJSONObject("公民身份号码");
                            if(json != null){
                                mIDInfoNumber.setText(json.optString("words",""));
                            }

                            json = idcardInfoJson.optJSONObject("性别");
                            if(json != null){
                                mIDInfoSex.setText(json.optString("words",""));
                            }

                            json = idcardInfoJson.optJSONObject("民族");
                            if(json != null){
                                mIDInfoNationality.setText(json.optString("words",""));
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Clears the banner slot, then requests up to three banner express ads, 640 wide with height 0
     * (the height is left to the ad), and shows one of them chosen at random.
     */
    private void addTTBannerAd(){
        mTTBannerContainer.removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On failure the slot is cleared, so no old ad stays visible.
                Log.e(TAG,"load error : " + code + ", " + message);
                mTTBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result shows nothing, and mTTBannerAd keeps its previous value (null on
                // the first load).
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // nextInt(size) gives an index from 0 to size-1; with three ads it is 0, 1 or 2.
                // The ads not picked are neither kept nor destroyed.
                Random random = new Random();
                int i = random.nextInt(ads.size());
                mTTBannerAd = ads.get(i);
                // Listeners are bound before render, so the render-success callback that inserts
                // the view cannot be missed.
                bindBannerAdListener(mTTBannerAd);
                mTTBannerAd.render();
            }
        });

    }

    /**
     * Attaches the callbacks that put the rendered view into the banner slot, installs the default
     * dislike handling, and, for download-type ads only, a download listener that just logs
     * progress. Clicks, shows and render failures are only logged.
     */
    private void bindBannerAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG,"广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG,"广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail ");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                Log.i("ExpressView","render suc ");
                Log.i(TAG,"渲染成功");
                // Clearing before adding leaves at most one ad view in the slot, even if render
                // success fires more than once.
                mTTBannerContainer.removeAllViews();
                mTTBannerContainer.addView(view);
            }
        });
        //dislike设置，下面有详细介绍
        bindDislikeBannerAd(ad,false);
        // Non-download ads stop here and get no download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i(TAG,"点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG,"下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG,"下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i(TAG,"安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i(TAG,"点击安装");
            }
        });
    }

    /**
     * 设置广告的不喜欢
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislikeBannerAd(TTNativeExpressAd ad, boolean customStyle) {
        // The custom branch builds a DislikeDialog from the ad's filter words and returns early
        // with no dislike handling if there are none; callers here pass false, so only the SDK's
        // default callback path is used.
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
                    Log.i(TAG,"点击 " + filterWord.getName());
                    // Choosing a reason removes the ad by emptying the banner slot.
                    mTTBannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(IDCardResultActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            // The default path clears the same slot on selection; cancelling only logs.
            @Override
            public void onSelected(int position, String value) {
                Log.i(TAG,"点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                mTTBannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i(TAG,"点击取消");
            }
        });
    }

    /**
     * Same as addTTBannerAd, but uses loadNativeExpressAd, the native container and mTTNativeAd,
     * so the two slots never overwrite each other.
     */
    private void addTTNativeAd(){
        mTTNativeContainer.removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_NATIVE_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"load error : " + code + ", " + message);
                mTTNativeContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Same random pick as the banner: one index in 0..size-1.
                Random random = new Random();
                int i = random.nextInt(ads.size());
                mTTNativeAd = ads.get(i);
                bindAdListener(mTTNativeAd);
                mTTNativeAd.render();
            }
        });

    }

    /**
     * Native-slot twin of bindBannerAdListener; the rendered view goes into mTTNativeContainer.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG,"广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG,"广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail ");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                Log.i("ExpressView","render suc ");
                Log.i(TAG,"渲染成功");
                // Clearing first keeps a single ad view in the native slot.
                mTTNativeContainer.removeAllViews();
                mTTNativeContainer.addView(view);
            }
        });
        //dislike设置，下面有详细介绍
        bindDislike(ad,false);
        // Only download-type ads get the logging download listener below.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i(TAG,"点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG,"下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG,"下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i(TAG,"安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i(TAG,"点击安装");
            }
        });
    }

    /**
     * 设置广告的不喜欢
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Same two branches as bindDislikeBannerAd, acting on the native slot; with no filter
        // words the custom branch returns without setting anything.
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
                    Log.i(TAG,"点击 " + filterWord.getName());
                    // Removes the native ad once a dislike reason is chosen.
                    mTTNativeContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(IDCardResultActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            // Default dislike path for the native ad; a selection clears its container.
            @Override
            public void onSelected(int position, String value) {
                Log.i(TAG,"点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                mTTNativeContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i(TAG,"点击取消");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog still showing, for example when the screen closes during
        // recognition, so the window does not outlive the activity.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }

        // Only the chosen ad of each slot is held, so only those are destroyed; the null checks
        // cover ads never loaded or turned off.
        if (mTTBannerAd != null) {
            mTTBannerAd.destroy();
        }

        if (mTTNativeAd != null) {
            mTTNativeAd.destroy();
        }

        // Only asks the VM for a collection; the runtime may ignore it.
        System.gc();
    }
}

/*
 * Lets the user supply a face photo, an ID card number and a name, collects an Alipay payment,
 * then runs an ID-and-face comparison and shows the match score or a translated error. onClick
 * sends the check button to gotoCheckIdName, which reads a signing key from the Bmob AliPayInfo
 * table, signs an order and runs PayTask on a worker thread; on status "9000" a second thread
 * calls AuthService. The two worker threads reach the UI only by posting Messages whose arg1 (1000
 * to 1003) MyHandler turns into progress-dialog and result-text changes. mImagePath and
 * mResultJson are the state that the picker callbacks, worker threads and handler share. An
 * express ad from the bytedance ad SDK is loaded into a container when Tools.isShowAd() allows it.
 */
package com.bralera.ai.yonggongbao.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.GlideImageLoader;
import com.bralera.ai.yonggongbao.bmobObject.AliPayInfo;
import com.bralera.ai.yonggongbao.dialog.MessageDialog;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.support.AppPermissionUtil;
import com.bralera.ai.yonggongbao.support.OrderInfoUtil2_0;
import com.bralera.ai.yonggongbao.support.PayResult;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.DislikeDialog;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 身份认证比对接口
 */
public class IdPoliceCheckActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "IdPoliceCheck";

    /**
     * Each image source has its own request code so onActivityResult can route the result: 1000
     * for the ImagePicker library before Android 10, 1002 for the camera intent and 1003 for the
     * album intent. These values are separate from the Message arg1 codes that MyHandler switches
     * on.
     */
    private static final int ANDROID10_PICK_IMAGE_CODE = 1003; //android 10 选取图片返回码
    private static final int ANDROID10_REQUEST_TAKE_PHOTO_CODE = 1002;
    private static final int PICK_SINGLE_IMAGE_CODE = 1000; //选取图片返回码

    private Dialog mTipsDialog = null;
    /**
     * Computed once when the activity is created; it decides in gotoTakePicture whether the
     * camera-permission and popup path or the ImagePicker path is used.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Set to a new Uri from Tools.createImageUri before the camera launches, or to the Uri the
     * album returns; dealSelectImage decodes whichever one was set last.
     */
    private Uri mImageUri;
    private View mParentView = null;
    private PopupWindow mCameraPopWindow = null;
    private RelativeLayout mCameraLayout = null;
    private RelativeLayout mPickLayout = null;
    private RelativeLayout mCancelLayout = null;
    private ImageView mBackImageView = null;
    private ImageView mUserHeadImageView = null;
    /**
     * Empty means no photo has been chosen yet, and gotoCheckIdName refuses to continue; it is
     * replaced by a resized or re-saved file path each time an image arrives.
     */
    private String mImagePath = "";
    private TextView mTipsTextView = null;
    private TextView mTips2TextView = null;
    private EditText mInputIdCardNumberEditText = null;
    private EditText mInputNameEditText = null;
    private Button mCheckButton = null;
    private Dialog mLoadProgressDialog = null;
    private TextView mResultTextView = null;
    /**
     * Created in initData, which runs on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage can update views.
     */
    private MyHandler mMyHandler = null;

    //穿山甲相关组件
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTNativeAd;
    private FrameLayout mTTNativeContainer;

    /**
     * Written by the verification thread just before it posts 1001, and read by the handler only
     * when that message arrives.
     */
    private JSONObject mResultJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_id_police_check);

        // initView runs first because initData writes into the EditTexts it looks up, and
        // addTTNativeAd needs mTTAdNative and the ad container it creates.
        initView();
        initData();
        Tools.initPhoto();
        if (Tools.isShowAd()) {
            addTTNativeAd();
        }
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        // A single listener, this activity, serves both the activity's views and the popup's rows;
        // onClick tells them apart by view id.
        mBackImageView.setOnClickListener(IdPoliceCheckActivity.this);
        mUserHeadImageView = findViewById(R.id.user_iv);
        mUserHeadImageView.setOnClickListener(IdPoliceCheckActivity.this);
        mUserHeadImageView.bringToFront();
        mTipsTextView = findViewById(R.id.tips_tv);
        mTips2TextView = findViewById(R.id.tips2_tv);
        mInputIdCardNumberEditText = findViewById(R.id.id_card_number_EditText);
        mInputNameEditText = findViewById(R.id.name_EditText);
        mCheckButton = findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(IdPoliceCheckActivity.this);
        mResultTextView = findViewById(R.id.match_result_tv);
        // A second, detached inflation of the activity layout, not the view set by setContentView;
        // it is used only as the anchor when the popup is shown.
        mParentView = LayoutInflater.from(IdPoliceCheckActivity.this).inflate(R.layout.activity_id_police_check, null, false);
        View contentView = LayoutInflater.from(IdPoliceCheckActivity.this).inflate(R.layout.select_image_way_layout, null, false);
        // The popup fills the screen with the select_image_way_layout rows, and
        // setOutsideTouchable lets a touch outside its content close it.
        mCameraPopWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mCameraPopWindow.setOutsideTouchable(true);
        mCameraLayout = contentView.findViewById(R.id.select_from_camera_layout);
        mCameraLayout.setOnClickListener(IdPoliceCheckActivity.this);
        mPickLayout = contentView.findViewById(R.id.select_from_album_layout);
        mPickLayout.setOnClickListener(IdPoliceCheckActivity.this);
        mCancelLayout = contentView.findViewById(R.id.cancel_layout);
        mCancelLayout.setOnClickListener(IdPoliceCheckActivity.this);
        mTTNativeContainer = findViewById(R.id.tt_native_container);
        // Created here so that addTTNativeAd can request ads as soon as onCreate reaches it.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(IdPoliceCheckActivity.this);
    }

    private void initData() {
        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(IdPoliceCheckActivity.this, this.getString(R.string.harding_loading));
        // Optional prefill from the launching intent; a missing key yields "", which leaves the
        // field empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String name = getIntent().getExtras().getString("PREFERENCES_GLOBAL_IDCARD_NAME", "");
            mInputNameEditText.setText(name);
            String idNumber = getIntent().getExtras().getString("PREFERENCES_GLOBAL_IDCARD_NUMBER", "");
            mInputIdCardNumberEditText.setText(idNumber);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.check_button:
                gotoCheckIdName();
                break;
            case R.id.user_iv:
                gotoTakePicture();
                break;
            case R.id.select_from_camera_layout: {
                // The camera writes the full image into mImageUri instead of returning it in the
                // result Intent; FLAG_GRANT_WRITE_URI_PERMISSION lets the camera app write to that
                // Uri.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mImageUri = Tools.createImageUri(IdPoliceCheckActivity.this);
                // When no Uri could be created the camera is not launched, but the popup is still
                // closed below.
                if (mImageUri != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(cameraIntent, ANDROID10_REQUEST_TAKE_PHOTO_CODE);
                }
                // Each of the three popup rows closes the popup the same way: focus is cleared and
                // then it is dismissed.
                if (mCameraPopWindow != null && mCameraPopWindow.isShowing()) {
                    mCameraPopWindow.setFocusable(false);
                    mCameraPopWindow.dismiss();
                }
                break;
            }
            case R.id.select_from_album_layout: {
                // The picked image comes back as a content Uri in the result data, which
                // onActivityResult handles under ANDROID10_PICK_IMAGE_CODE.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, ANDROID10_PICK_IMAGE_CODE);
                if (mCameraPopWindow != null && mCameraPopWindow.isShowing()) {
                    mCameraPopWindow.setFocusable(false);
                    mCameraPopWindow.dismiss();
                }
                break;
            }
            case R.id.cancel_layout:
                if (mCameraPopWindow != null && mCameraPopWindow.isShowing()) {
                    mCameraPopWindow.setFocusable(false);
                    mCameraPopWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Validates in a fixed order, photo first, then ID number, then name; the first missing value
     * shows a toast and stops before any network or payment step.
     */
    private void gotoCheckIdName() {
        if (TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(IdPoliceCheckActivity.this, "请选择一张用户头像图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String idCardNumber = mInputIdCardNumberEditText.getText().toString();
        if (TextUtils.isEmpty(idCardNumber)) {
            Toast.makeText(IdPoliceCheckActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = mInputNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(IdPoliceCheckActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // arg1 1000 shows the progress dialog; every branch below ends by posting 1001, 1002 or
        // 1003, and each of those dismisses it.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);

        // The query has no conditions, so it fetches AliPayInfo rows and only the first one's
        // RSA_PRIVATE is used to sign the order.
        BmobQuery<AliPayInfo> query = new BmobQuery<AliPayInfo>();
        query.findObjects(new FindListener<AliPayInfo>() {
            @Override
            public void done(List<AliPayInfo> list, BmobException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        // The signed order string is the encoded parameter string, then "&", then
                        // the signature built from the same parameter map.
                        Map<String, String> idPoliceCheckParam = OrderInfoUtil2_0.buildOrderIDPoliceCheck("YOUR_ALIPAY_APP_ID", true);
                        String idPoliceCheckOrderParam = OrderInfoUtil2_0.buildOrderParam(idPoliceCheckParam);
                        String idPoliceCheckSign = OrderInfoUtil2_0.getSign(idPoliceCheckParam, list.get(0).getRSA_PRIVATE(), true);
                        final String orderInfo = idPoliceCheckOrderParam + "&" + idPoliceCheckSign;
                        // payV2 blocks until the payment screen returns a result, so it runs on
                        // its own thread rather than the main one.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(IdPoliceCheckActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i(TAG, result.toString());
                                PayResult payResult = new PayResult(result);
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为9000则表示支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    // The identity check is a network call, so it also runs off
                                    // the main thread; idCardNumber and name are captured as they
                                    // stood when the button was pressed.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mResultJson = AuthService.getIdPoliceCheckResult(IdPoliceCheckActivity.this, mImagePath, idCardNumber, name);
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
                        }).start();
                    } else {
                        // An empty AliPayInfo table only closes the progress dialog; the user gets
                        // no message in this case.
                        Message message = new Message();
                        message.arg1 = 1003;
                        mMyHandler.sendMessage(message);
                    }
                } else {
                    // A query error closes the dialog, logs the error text and code, and shows the
                    // error message in a toast.
                    Message message = new Message();
                    message.arg1 = 1003;
                    mMyHandler.sendMessage(message);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                    Toast.makeText(IdPoliceCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * From Android 10 the camera permission is checked and the camera/album popup is shown;
     * earlier versions open the ImagePicker library limited to one image, with its result coming
     * back under PICK_SINGLE_IMAGE_CODE.
     */
    private void gotoTakePicture() {
        if (isAndroidQ) {
            checkAndRequestPermission();
        } else {
            ImagePicker.getInstance()
                    .setTitle("图片选择")//设置标题
                    .showCamera(true)//设置是否显示拍照按钮
                    .showImage(true)//设置是否展示图片
                    .showVideo(false)//设置是否展示视频
                    .setSingleType(true)//设置图片视频不能同时选择
                    .setMaxCount(1)//设置最大选择图片数目
                    .setImageLoader(new GlideImageLoader())//设置自定义图片加载器
                    .start(IdPoliceCheckActivity.this, PICK_SINGLE_IMAGE_CODE);//请求码
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePicker returns the chosen file paths under "selectItems"; only the first is used,
        // passed through Tools.BaiduOCRResize with 1280, 1280 and 80, and the returned path
        // becomes mImagePath before the preview is loaded and both tips are hidden.
        if (resultCode == RESULT_OK && requestCode == PICK_SINGLE_IMAGE_CODE) {
            List<String> picList = data.getStringArrayListExtra("selectItems");
            if (picList.size() > 0) {
                mImagePath = Tools.BaiduOCRResize(IdPoliceCheckActivity.this, picList.get(0), 1280, 1280, 80);
                Glide.with(IdPoliceCheckActivity.this).load(mImagePath).into(mUserHeadImageView);
                mTipsTextView.setVisibility(View.GONE);
                mTips2TextView.setVisibility(View.GONE);
            }
        } else if (resultCode == RESULT_OK && requestCode == ANDROID10_REQUEST_TAKE_PHOTO_CODE) {
            if (mImageUri != null) {
                dealSelectImage();
            }
        } else if (resultCode == RESULT_OK && requestCode == ANDROID10_PICK_IMAGE_CODE) {
            if (data != null) {
                mImageUri = data.getData();
                if (mImageUri != null) {
                    dealSelectImage();
                }
            }
        }
    }

    /**
     * Decodes a Bitmap from mImageUri and saves it through Tools.GetTakePicturePath to get a file
     * path for the preview and the later check; a null bitmap leaves the previous mImagePath in
     * place.
     */
    private void dealSelectImage() {
        try {
            Bitmap bitmap = Tools.getBitmapFormUri(IdPoliceCheckActivity.this, mImageUri);
            if (bitmap != null) {
                mImagePath = Tools.GetTakePicturePath(IdPoliceCheckActivity.this, bitmap);
                Glide.with(IdPoliceCheckActivity.this).load(mImagePath).into(mUserHeadImageView);
                mTipsTextView.setVisibility(View.GONE);
                mTips2TextView.setVisibility(View.GONE);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(IdPoliceCheckActivity.this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(IdPoliceCheckActivity.this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkAndRequestPermission() {
        // Asks only for CAMERA; the album row reached from the popup needs no extra grant in this
        // code.
        AppPermissionUtil.requestPermissions(IdPoliceCheckActivity.this, new String[]{Manifest.permission.CAMERA}, new AppPermissionUtil.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Log.i(TAG, "已全部授权");
                // Acts as a toggle: if the popup is already showing it is closed, otherwise it is
                // shown under mParentView, 40 pixels down.
                if (mCameraPopWindow != null && mCameraPopWindow.isShowing()) {
                    mCameraPopWindow.setFocusable(false);
                    mCameraPopWindow.dismiss();
                } else {
                    mCameraPopWindow.showAsDropDown(mParentView, 0, 40);
                }
            }

            @Override
            public void onPermissionDenied() {
                Log.e(TAG, "没有授权，或者有一个权限没有授权");
                // Explains why the camera is needed; one button listener only closes the dialog,
                // while the other also opens the app's settings page through
                // Tools.getAppDetailSettingIntent.
                mTipsDialog = MessageDialog.show(IdPoliceCheckActivity.this,
                        "很抱歉，使用该功能需要您的相机权限，请到应用信息-权限，开启相机权限",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mTipsDialog != null) {
                                    mTipsDialog.dismiss();
                                }
                            }
                        }, R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mTipsDialog != null) {
                                    mTipsDialog.dismiss();
                                }
                                Tools.getAppDetailSettingIntent(IdPoliceCheckActivity.this);
                            }
                        }, R.string.sure);
            }
        });
    }

    /**
     * 加载banner广告
     */
    private void addTTNativeAd() {
        // Cleared first so a reload never leaves an older ad in the container; the request asks
        // for up to three express ads 640 dp wide.
        mTTNativeContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(640,0) //期望模板广告view的size,单位dp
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
                // A null or empty list leaves the container empty, as it was cleared above.
                if (ads == null || ads.size() == 0){
                    return;
                }
                // One of the returned ads is picked at random: with 3 ads, nextInt(3) yields 0, 1
                // or 2. Only the picked ad is kept in mTTNativeAd, the one onDestroy destroys.
                Random random = new Random();
                int retNumber = random.nextInt(ads.size());
                mTTNativeAd = ads.get(retNumber);
                bindAdListener(mTTNativeAd);
                // render() does not attach the view itself; the rendered view is added in
                // onRenderSuccess.
                mTTNativeAd.render();
            }
        });
    }

    /**
     * Wires the rendered ad's callbacks: a successful render places the view in the container,
     * dislike uses the default style, and download callbacks are set only for download-type ads.
     */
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
                //返回view的宽高 单位 dp
                Log.i("ExpressView","render suc ");
                Log.i(TAG, "渲染成功");
                // Clearing before adding keeps a single ad view in the container even if a render
                // succeeds more than once.
                mTTNativeContainer.removeAllViews();
                mTTNativeContainer.addView(view);
            }
        });
        bindDislike(ad, false);
        //只有下载类广告才需要下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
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

    /**
     * customStyle true shows DislikeDialog with the ad's filter words and returns early when there
     * are none, leaving no dislike handler; false uses the SDK's default dislike popup. Both paths
     * remove the ad view when a reason is chosen, and this class calls it only with false.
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
                    Log.i(TAG, "点击 " + filterWord.getName());
                    //用户选择不喜欢原因后，移除广告展示
                    mTTNativeContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(IdPoliceCheckActivity.this, new TTAdDislike.DislikeInteractionCallback() {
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

    /**
     * Runs on the main thread and maps arg1 codes: 1000 shows the progress dialog, 1001 renders
     * mResultJson, 1002 reports a failed payment, 1003 only closes the dialog.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1001:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    // A null result closes the dialog but leaves the result text as it was.
                    if (mResultJson != null) {
                        // A missing error_code defaults to -1, so a response without it takes the
                        // error-message path rather than the score path.
                        int errorCode = mResultJson.optInt("error_code", -1);
                        if (errorCode == 0) {
                            JSONObject jsonObject = mResultJson.optJSONObject("result");
                            if (jsonObject != null) {
                                // A missing score reads as 0; optInt truncates a decimal score, so
                                // 92.5 shows as 92.
                                int score = jsonObject.optInt("score", 0);
                                // The threshold is strict: a score of 86 shows the success text,
                                // while 85 shows the low-match warning.
                                if (score > 85) {
                                    mResultTextView.setText("匹配度：" + score + "%，是本人！");
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_success));
                                } else {
                                    mResultTextView.setText("匹配度仅为：" + score + "%，匹配度过低，请再次确认是否本人！");
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_fail));
                                }
                            }else {
                                mResultTextView.setText("无结果返回，请联系开发商！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            }
                        } else {
                            String errorMsg = mResultJson.optString("error_msg", "");
                            // Branch order matters because the messages overlap: "id number and
                            // name not match or id number not exist" contains both the first and
                            // the last substring, so the first branch excludes it and it reaches
                            // the third branch before the "id number not exist" check can catch
                            // it.
                            if (errorMsg.contains("id number and name not match") && !errorMsg.contains("id number not exist")) {
                                mResultTextView.setText("身份证号码与姓名不匹配！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else if (errorMsg.contains("param[id_card_number] format error")) {
                                mResultTextView.setText("身份证号码格式不正确！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else if (errorMsg.contains("id number and name not match or id number not exist")) {
                                mResultTextView.setText("身份证号与姓名不匹配或该身份证号不存在！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else if (errorMsg.contains("person picture is low quality")) {
                                mResultTextView.setText("确认图片上的人脸是否清晰, 不能有多张人脸, 不合格的话请重新拍摄！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else if (errorMsg.contains("police picture is none or low quality")) {
                                mResultTextView.setText("此用户的信息没有被公安数据覆盖到！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else if (errorMsg.contains("id number not exist")) {
                                mResultTextView.setText("公安库里不存在此身份证号！");
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            } else {
                                // Any unmatched message is shown as is; an empty error_msg leaves
                                // the result text blank.
                                mResultTextView.setText(errorMsg);
                                mResultTextView.setTextColor(getResources().getColor(R.color.color_match_unknow));
                            }
                        }
                    }
                    break;
                // Sent when the payment status is anything other than "9000"; the identity check
                // is then never run.
                case 1002:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(IdPoliceCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    mResultTextView.setText("用户支付失败！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    break;
                case 1003:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The progress dialog is closed so it does not outlive the activity window, and the kept ad is
     * destroyed to release its resources; System.gc() is only a request to the runtime.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        if (mTTNativeAd != null){
            mTTNativeAd.destroy();
        }
        System.gc();
    }
}

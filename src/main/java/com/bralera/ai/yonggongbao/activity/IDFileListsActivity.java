/*
 * Lists the saved ID card result files in a storage directory and acts on a tapped file: it emails
 * it, or it opens it in IDResultListsActivity, chosen by an int extra. Each onResume starts a
 * worker thread that scans the directory and posts arg1-coded messages to MyHandler. MyHandler
 * runs on the main thread, shows or closes the progress dialog and swaps the scanned rows into the
 * list the adapter shows. When Tools.isShowAd() allows, a banner ad is loaded once in onCreate. A
 * random ad is rendered and its view added to the container on render success, and that ad is
 * destroyed in onDestroy.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.FileRecordListAdapter;
import com.bralera.ai.yonggongbao.constants.Constants;
import com.bralera.ai.yonggongbao.model.FileRecord;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.DislikeDialog;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * 身份证识别本地文件列表
 */
public class IDFileListsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "IDFileLists";
    private ImageView mBackImageView = null;
    /**
     * Read once in initData; only the value 0 makes a tap email the file, and any other value
     * opens the result list, including the default -1 used when no extra is passed.
     */
    private int mType = -1;//用于标记是点击列表跳转结果界面，还是点击列表发送邮件
    private ListView mFileListsListView = null;
    private FileRecordListAdapter mFileRecordListAdapter = null;
    /**
     * The same instance is handed to the adapter and is never reassigned; only the 1002 case
     * changes its contents, so the adapter always reads this object.
     */
    private ArrayList<FileRecord> mFileRecordLists = null;
    private Dialog mLoadProgressDialog = null;
    /**
     * Built with Handler's no-argument constructor inside onCreate, so it binds to the main looper
     * and lets the scan thread pass work to the UI thread.
     */
    private MyHandler mMyHandler = null;

    //bannder广告相关
    private TTAdNative mTTAdNative;
    private FrameLayout mTTBannerContainer;
    private TTNativeExpressAd mTTBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_id_file_lists);
        initView();
        initData();
        if (Tools.isShowAd()) {
            addTTBannerAd();
        }
    }

    /**
     * Must run before initData, which sets the adapter and listener on the ListView looked up
     * here.
     */
    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mFileListsListView = (ListView) findViewById(R.id.records_listView);
        mTTBannerContainer = (FrameLayout) findViewById(R.id.tt_banner_container);
        //创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    private void initData() {
        mLoadProgressDialog = LoadProgress.createDialog(IDFileListsActivity.this, "查询中...");
        mMyHandler = new MyHandler();
        mFileRecordLists = new ArrayList<>();
        mFileRecordListAdapter = new FileRecordListAdapter(this, mFileRecordLists);
        mFileListsListView.setAdapter(mFileRecordListAdapter);
        mFileListsListView.setOnItemClickListener(this);

        // Without extras, mType stays -1, so every tap opens IDResultListsActivity.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mType = getIntent().getExtras().getInt("ID_CARD_FILE_TYPE", -1);
            Log.i(TAG, "mType is " + mType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only once, so files saved while another screen was open appear
        // when the user returns; each scan fully replaces the rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getIDCrads();
            }
        }).start();

    }

    /**
     * Runs on the worker thread and touches no views or list fields itself; it sends 1000 first to
     * show the dialog, then exactly one of 1002 or 1001, each of which closes it.
     */
    private void getIDCrads() {
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);

        String filePath = "";
        // From Android 10 on it scans the app-specific pictures folder, and below that a fixed
        // path; onItemClick rebuilds the same folder, so the two must change together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/IDCardResultN";
        } else {
            filePath = Constants.ID_CARD_RESULT_SAVE_PATH;
        }
        // A null result sends 1001, which only closes the dialog and leaves the previously shown
        // rows in place; an empty Vector still sends 1002 and clears the list.
        Vector<String> filePaths = Tools.GetFileName(filePath);
        if (filePaths != null) {
            Log.i(TAG, "filePaths size is " + filePaths.size());
            // Built apart and handed to the main thread in 1002, which replaces the shown list, so
            // repeated resumes do not duplicate entries and the adapter never sees a half-built list.
            ArrayList<FileRecord> fileRecords = new ArrayList<>();
            FileRecord fileRecord;
            for (int i = 0; i < filePaths.size(); i++) {
                fileRecord = new FileRecord();
                // Only the bare name is stored; the full path is rebuilt from the directory when
                // the row is tapped.
                fileRecord.setFileName(filePaths.get(i));
                fileRecords.add(fileRecord);
                Log.i(TAG, "path is " + filePaths.get(i));
            }

            Message message1 = new Message();
            // Code 1002 dismisses the dialog, puts the new rows in the list and calls
            // notifyDataSetChanged, so they appear.
            message1.arg1 = 1002;
            message1.obj = fileRecords;
            mMyHandler.sendMessage(message1);
        }else {
            Message message1 = new Message();
            message1.arg1 = 1001;
            mMyHandler.sendMessage(message1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a tap that arrives while the list has no row at that position.
        if (mFileRecordLists.isEmpty() || mFileRecordLists.size() <= position) {
            return;
        }

        Log.i(TAG, "onItemClick():: position is " + position);
        FileRecord fileRecord = mFileRecordLists.get(position);
        if (mType == 0) {
            String path = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For example, a file named a.xls becomes the app pictures folder plus
                // /IDCardResultN/a.xls, which is the same place getIDCrads listed it from.
                path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/IDCardResultN/" + fileRecord.getFileName();
            } else {
                path = Constants.ID_CARD_RESULT_SAVE_PATH + "/" + fileRecord.getFileName();
            }

            Tools.sendFileByEmail(IDFileListsActivity.this, getResources().getString(R.string.app_name), "身份证信息EXCEL表格", path, "");
        } else {
            Intent intent = new Intent(IDFileListsActivity.this, IDResultListsActivity.class);
            // Only the file name is passed, so the receiving screen has to locate the file itself.
            intent.putExtra("ID_CARD_FILE_NAME", fileRecord.getFileName());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.go_back_imageView) {
            finish();
        }
    }

    /**
     * Dispatches on arg1 rather than what: 1000 shows the dialog, 1001 closes it, 1002 closes it
     * and replaces the list's rows with those in obj. Other values are ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    if (mLoadProgressDialog != null) mLoadProgressDialog.show();
                    break;

                case 1001:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;

                case 1002:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    mFileRecordLists.clear();
                    // The unchecked cast holds because getIDCrads is the only sender of 1002 and
                    // always puts an ArrayList of FileRecord in obj.
                    mFileRecordLists.addAll((ArrayList<FileRecord>) msg.obj);
                    mFileRecordListAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears any earlier banner, then asks for three ads; the view is added only later, in
     * onRenderSuccess.
     */
    private void addTTBannerAd() {
        mTTBannerContainer.removeAllViews();
        AdSlot slot = new AdSlot.Builder()
                .setCodeId("941118361") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量为3条
                .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size,宽度传640 高度传0
                .setImageAcceptedSize(640, 320)
                .build();

        //请求广告，调用loadBannerExpressAd请求广告，在回调中获取bannerAd广告对象
        mTTAdNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                // On load failure the container is emptied, so no stale banner stays visible.
                mTTBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the container as it is and mTTBannerAd unset.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Random random = new Random();
                // nextInt(size) gives 0 to size-1; with three ads loaded the index is 0, 1 or 2,
                // each equally likely.
                int index = random.nextInt(ads.size());
                mTTBannerAd = ads.get(index);//随机选取一条广告展示
                // Listeners are bound before render(), so the render success callback that adds
                // the view is in place when rendering ends.
                bindBannerAdListener(mTTBannerAd);
                //调用render开始渲染广告
                mTTBannerAd.render();
            }
        });
    }

    private void bindBannerAdListener(TTNativeExpressAd ad) {
        //设置广告互动监听回调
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
                Log.i("ExpressView", "render suc ");//渲染成功后将广告view添加到容器中展示
                Log.i(TAG, "渲染成功");
                // Emptying the container first keeps at most one banner view in it.
                mTTBannerContainer.removeAllViews();
                mTTBannerContainer.addView(view);
            }
        });
        // Passing false takes the default dislike style; the custom DislikeDialog branch is not
        // used from here.
        bindDislikeBannerAd(ad, false);
        //只有下载类广告才设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i(TAG, "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {             }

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

    private void bindDislikeBannerAd(TTNativeExpressAd ad, boolean customStyle) {
        // With customStyle, an ad that has no filter words returns here, so it gets no dislike
        // handling.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {//用户选择不喜欢原因后，移除广告展示
                    Log.i(TAG, "点击 " + filterWord.getName());
                    // Picking a reason removes the banner until the next ad load.
                    mTTBannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认样式
        ad.setDislikeCallback(IDFileListsActivity.this, new TTAdDislike.DislikeInteractionCallback() {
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
        // The field is null when no ad was loaded or ads are turned off, so destroy() runs only
        // for an ad that was actually picked.
        if (mTTBannerAd != null) {
            mTTBannerAd.destroy();
        }
        System.gc();
    }
}

/*
 * Lists the current user's contract documents stored in Bmob, newest first and twenty per page,
 * with pull-to-refresh and load-more. Work is routed through MyHandler by arg1 code. Codes 1000
 * and 1001 show and hide the loading dialog around each query, 1002 and 1003 run a refresh or a
 * next-page query, and 1004 opens the recognition result screen. Tapping a row downloads the Word
 * file it names or, if that file is already on disk, opens an image picker. The picked image is
 * resized and passed with the file name to IDCardResultForContractActivity, and download results
 * come back through OnResultListener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.GlideImageLoader;
import com.bralera.ai.yonggongbao.adapter.UserContractAdapter;
import com.bralera.ai.yonggongbao.bmobObject.UserContracts;
import com.bralera.ai.yonggongbao.callback.onDownloadResult;
import com.bralera.ai.yonggongbao.constants.Constants;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.model.ContractItemModel;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.view.SwipeRefreshView;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserContractListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshView.OnLoadMoreListener, AdapterView.OnItemClickListener, View.OnClickListener, onDownloadResult {

    private static final String TAG = "UserContractList";
    private ImageView mBackImageView = null;
    private Button mFucIntroduceBtn = null;
    private RelativeLayout mTipsRelativeLayout = null;

    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;

    private UserContractAdapter mUserContractAdapter = null;
    /**
     * Shared with the adapter; query callbacks change this list in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<ContractItemModel> mModelLists = null;
    /**
     * Count of 20-row pages already shown, with the first page counted as 1, so the next load-more
     * skips mCurrentPage * 20 rows.
     */
    private int mCurrentPage = 1;

    private MyHandler mMyHandler = null;
    private Dialog mLoadProgressDialog = null;//加载等待框

    /**
     * Set in onActivityResult just before message 1004 is sent, which reads it as the IMAGE_PATH
     * extra.
     */
    private String mImagePath = "";
    /**
     * Set only when a tapped row's file already exists; message 1004 sends it as WORD_FILE_NAME.
     */
    private String mWordFileName = "";
    //请求相册
    private static final int PICK_SINGLE_IMAGE_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_contract_list);

        initView();
        Tools.initPhoto();
        initData();
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mFucIntroduceBtn = (Button) findViewById(R.id.fuc_introduce);
        mFucIntroduceBtn.setOnClickListener(this);
        mTipsRelativeLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        mTipsRelativeLayout.setVisibility(View.GONE);
        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.swipeRefreshView);
        //主色调
        //蓝色
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme
                , android.R.color.holo_blue_bright
                , android.R.color.holo_orange_dark
                , android.R.color.holo_red_dark
                , android.R.color.holo_purple);
        // Uses the same 20 as the page size set on each query in getInitData.
        mSwipeRefreshView.setItemCount(20);
        mSwipeRefreshView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //设置刷新监听器
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadMoreListener(this);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(UserContractListActivity.this, "加载中...");
        mModelLists = new ArrayList<>();
        mUserContractAdapter = new UserContractAdapter(this, mModelLists);
        mListView.setAdapter(mUserContractAdapter);
        // The first load runs as a refresh, which resets the page counter and replaces the list.
        getInitData(false);
    }

    private void getInitData(final boolean readMore) {
        Message message = new Message();
        message.arg1 = 1000;
        // Message 1000 makes the handler show the loading dialog before the query starts.
        mMyHandler.sendMessage(message);
        if (!readMore) {
            // A refresh restarts paging; a load-more keeps the current page count.
            mCurrentPage = 1;
        }
        BmobQuery<UserContracts> bmobQuery = new BmobQuery<>();
        // Only rows whose user_phone_number matches the phone stored in GlobalInfo are returned.
        bmobQuery.addWhereEqualTo("user_phone_number", GlobalInfo.getUserPhone(UserContractListActivity.this));
        // The leading minus sorts by createdAt in descending order, so the newest rows come first.
        bmobQuery.order("-createdAt");
        bmobQuery.setLimit(20);
        if (readMore) {
            // Example: after a refresh mCurrentPage is 1, so load-more skips 20 and fetches rows
            // 20 to 39, then the counter becomes 2 and the next skip is 40.
            bmobQuery.setSkip(mCurrentPage * 20);
        }
        bmobQuery.findObjects(new FindListener<UserContracts>() {
            @Override
            public void done(List<UserContracts> list, BmobException e) {
                Message message = new Message();
                message.arg1 = 1001;
                // Sent before the result is checked, so the loading dialog closes whether the
                // query returns rows, returns none, or fails.
                mMyHandler.sendMessage(message);
                if (e == null) {
                    if (list.size() > 0) {
                        if (readMore) {
                            // The page counter advances only when a load-more returns rows, so an
                            // empty page leaves the next skip unchanged.
                            mCurrentPage++;
                        } else {
                            // A refresh clears old rows only once new rows have arrived, so they
                            // are replaced rather than appended to.
                            mModelLists.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            ContractItemModel contractItemModel = new ContractItemModel();
                            contractItemModel.setUser_phone_number(list.get(i).getUser_phone_number());
                            contractItemModel.setContracts_name(list.get(i).getContracts_name());
                            contractItemModel.setDownload_url(list.get(i).getDownload_url());
                            contractItemModel.setTime(list.get(i).getCreatedAt());
                            mModelLists.add(contractItemModel);
                        }
                        mUserContractAdapter.notifyDataSetChanged();
                        mTipsRelativeLayout.setVisibility(View.GONE);
                    } else if (!readMore) {
                        // A refresh with no rows empties the list and shows the tips; an empty
                        // load-more keeps the rows already shown.
                        mModelLists.clear();
                        mUserContractAdapter.notifyDataSetChanged();
                        mTipsRelativeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Errors are only logged; the list and the tips view stay as they were.
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        Message message = new Message();
        message.arg1 = 1002;
        // The refresh is queued through the handler as 1002, and the swipe spinner stops at once
        // while the loading dialog shows progress instead.
        mMyHandler.sendMessage(message);
        mSwipeRefreshView.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        Message message = new Message();
        message.arg1 = 1003;
        // Same as onRefresh, but 1003 asks for the next page.
        mMyHandler.sendMessage(message);
        mSwipeRefreshView.setLoading(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts any header rows; the range check then skips taps that do not land on a row of
        // mModelLists.
        int newPosition = position - mListView.getHeaderViewsCount();
        if (!mModelLists.isEmpty() && mModelLists.size() > newPosition && newPosition > -1) {
            ContractItemModel currentItem = mModelLists.get(newPosition);
            if (currentItem != null) {

                String path = "";
                // On Android 10 and later the app's own external Pictures directory is used; older
                // versions use the fixed Constants path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/nativeWord";
                } else {
                    path = Constants.WORD_DOWNLOAD_PATH;
                }
                File file = new File(path);
                if (!file.exists()) {
                    // mkdir creates only the last folder in the path, not any missing parent
                    // folders.
                    file.mkdir();
                }

                // A document counts as downloaded when a file named after the contract already
                // exists in that folder.
                File wordFile = new File(path, currentItem.getContracts_name());

                if (!wordFile.exists()) {
                    // Only the download starts here, reported back through OnResultListener; the
                    // user has to tap the row again once the file is present to go on to the
                    // picker.
                    Tools.downLoad(currentItem.getDownload_url(), currentItem.getContracts_name(), this);
                    Toast.makeText(UserContractListActivity.this, "正在下载原始文档，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    // Stored for message 1004, which fires after the picker returns.
                    mWordFileName = currentItem.getContracts_name();
                    gotoTakePicture();
                }
            }
        }
    }

    /**
     * 调用拍照,请求相册
     */
    private void gotoTakePicture() {
        // Allows one image, from the gallery or the camera, and no videos; the result comes back
        // in onActivityResult with PICK_SINGLE_IMAGE_CODE.
        ImagePicker.getInstance()
                .setTitle("图片选择")//设置标题
                .showCamera(true)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setSingleType(true)//设置图片视频不能同时选择
                .setMaxCount(1)//设置最大选择图片数目
                .setImageLoader(new GlideImageLoader())//设置自定义图片加载器
                .start(UserContractListActivity.this, PICK_SINGLE_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_SINGLE_IMAGE_CODE) {
            //获取选择器返回的数据
            ArrayList<String> images = data.getStringArrayListExtra("selectItems");
            if (images.size() > 0) {
                // Only the first picked image is used; it goes through Tools.BaiduOCRResize with
                // 1280, 1280 and 80, and the path that call returns is kept for the result screen.
                mImagePath = Tools.BaiduOCRResize(UserContractListActivity.this, images.get(0), 1280, 1280, 80);
                Message message = new Message();
                message.arg1 = 1004;
                mMyHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void OnResultListener(String code, String text) {
        // Only code "00" shows the text to the user; any other code is ignored.
        if (code.equals("00")) {
            Toast.makeText(UserContractListActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 界面主线程
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    // Skips showing the dialog while the activity is finishing, since showing a
                    // dialog for a closing window can throw.
                    if (!UserContractListActivity.this.isFinishing() && mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1001:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                case 1002:
                    getInitData(false);
                    break;
                case 1003:
                    getInitData(true);
                    break;
                case 1004://跳转到识别结果页
                    Intent intent = new Intent(UserContractListActivity.this, IDCardResultForContractActivity.class);
                    // Both extras come from fields set earlier, in onItemClick and
                    // onActivityResult.
                    intent.putExtra("IMAGE_PATH", mImagePath);
                    intent.putExtra("WORD_FILE_NAME", mWordFileName);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.fuc_introduce:
                startActivity(new Intent(UserContractListActivity.this, ContractIntroduceActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so the activity's window does not leak when it
        // is destroyed.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
    }
}

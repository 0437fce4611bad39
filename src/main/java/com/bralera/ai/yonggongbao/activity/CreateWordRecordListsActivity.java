/*
 * Lists the Word files found in a storage folder, with an optional banner ad above the list. Each
 * onResume starts a worker thread that reads the folder's file names. MyHandler, created on the
 * main thread, receives coded messages and does every dialog and list update there. Code 1000
 * shows the loading dialog, 1001 only dismisses it, and 1002 dismisses it and replaces
 * mFileRecordLists, the list shared with the adapter.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.FileRecordListAdapter;
import com.bralera.ai.yonggongbao.constants.Constants;
import com.bralera.ai.yonggongbao.model.FileRecord;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Vector;

public class CreateWordRecordListsActivity extends Activity implements AdapterView.OnItemClickListener,
	View.OnClickListener, UnifiedBannerADListener {

	private static final String TAG = "CreateWordRecord";
	
	private ImageView mBackImageView = null;
	private ListView mFileListsListView = null;
	private FileRecordListAdapter mFileRecordListAdapter = null;
	/**
	 * Backing list handed to the adapter; only MyHandler changes its contents, so it is touched on
	 * the main thread alone.
	 */
	private ArrayList<FileRecord> mFileRecordLists = null;
	
	private Dialog mLoadProgressDialog = null;

	/**
	 * Created in initData during onCreate, so it is bound to the main thread's looper and exists
	 * before onResume starts the worker thread that posts to it.
	 */
	private MyHandler mMyHandler = null;
	
	private ViewGroup mBannerContainer = null;
	private UnifiedBannerView mUnifiedBannerView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_word_record_lists);
		initView();
		initData();
	}
	
	private void initView(){
		mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
		mBackImageView.setOnClickListener(CreateWordRecordListsActivity.this);

		mFileListsListView = (ListView)findViewById(R.id.records_listView);
		
		mBannerContainer = (ViewGroup) this.findViewById(R.id.adcontent);
	}
	private void initData(){
		mLoadProgressDialog = LoadProgress.createDialog(CreateWordRecordListsActivity.this, "查询中...");
		
		mMyHandler = new MyHandler();
		
		mFileRecordLists = new ArrayList<>();
		
		mFileRecordListAdapter = new FileRecordListAdapter(CreateWordRecordListsActivity.this, mFileRecordLists);
		
		mFileListsListView.setAdapter(mFileRecordListAdapter);
		mFileListsListView.setOnItemClickListener(CreateWordRecordListsActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A fresh banner is built and loaded on every resume while ads are enabled; getBanner
		// drops the previous one first.
		if(Tools.isShowAd()){
			getBanner().loadAD();
		}

		// The folder scan runs off the main thread, and the list is reloaded each time the
		// activity returns to the foreground.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getWordRecords();
			}
		}).start();
	}

	private void getWordRecords(){
		// Sent before the scan so the loading dialog appears while the folder is read.
		Message message = new Message();
		message.arg1 = 1000;
		mMyHandler.sendMessage(message);
		
		String pathUrl;
		// 先判断手机系统的版本！
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On Android 10 (Q) and later the app's own external Pictures folder is used, with a
			// fixed subfolder appended; older versions use the shared path from Constants.
			pathUrl = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/SFZDLAPPWords";
		} else {
			pathUrl = Constants.WORD_SAVE_PATH;
		}
		Vector<String> filePaths = Tools.GetFileName(pathUrl);
		// A null result sends 1001, which hides the dialog but keeps whatever list was shown
		// before; an empty but non-null result sends 1002 and so clears the list.
		if(filePaths!=null) {
			Log.i(TAG, "filePaths size is "+filePaths.size());
			// Each file name becomes one FileRecord, in the order GetFileName returned them.
			ArrayList<FileRecord> records = new ArrayList<>();
			for(int i = 0; i<filePaths.size(); i++){
				FileRecord record = new FileRecord();
				record.setFileName(filePaths.get(i));
				records.add(record);
				Log.i(TAG, "path is "+filePaths.get(i));
			}
			Message message1 = new Message();
			message1.arg1 = 1002;
			message1.obj = records;	//在主线程里换上新的列表
			mMyHandler.sendMessage(message1);
		}else{
			Message message1 = new Message();
			message1.arg1 = 1001;
			mMyHandler.sendMessage(message1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_imageView:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	private UnifiedBannerView getBanner() {
		if (mUnifiedBannerView != null) {
			// Removing and destroying the old banner first keeps at most one banner in the
			// container across repeated resumes.
			mBannerContainer.removeView(mUnifiedBannerView);
			mUnifiedBannerView.destroy();
		}
		mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_GDT_APP_ID",
				"YOUR_GDT_BANNER_POS_ID", this);
		mBannerContainer.addView(mUnifiedBannerView, getUnifiedBannerLayoutParams());
		return mUnifiedBannerView;
	}

	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		// Full screen width at a 6.4:1 width-to-height ratio; a 1080-pixel-wide screen gives 1080
		// / 6.4 = 168.75, rounded to 169 pixels high.
		return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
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
		// Clearing the container detaches the banner before it is destroyed and the reference is
		// dropped.
		if(mBannerContainer!=null){
			mBannerContainer.removeAllViews();
			if(mUnifiedBannerView!=null){
				mUnifiedBannerView.destroy();
				mUnifiedBannerView =null;
			}
		}
		System.gc();
	}
	
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1000:
				if(mLoadProgressDialog!=null){
					mLoadProgressDialog.show();
				}
				break;
			case 1001:
				if(mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
					mLoadProgressDialog.dismiss();
				}
				break;
			case 1002:
				if(mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
					mLoadProgressDialog.dismiss();
				}
				mFileRecordLists.clear();
				// msg.obj is the list built by getWordRecords; copying it into the existing list
				// keeps the adapter's reference valid before it is notified.
				mFileRecordLists.addAll((ArrayList<FileRecord>) msg.obj);
				mFileRecordListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

}

/*
 * Runs a paid lookup of an identity number and name and shows the returned records in a list below
 * a header. A check click requires a name, shows the loading dialog and queries stored AliPayInfo
 * records. The first record's private key signs an Alipay order, which is paid on a worker thread.
 * Only a payment status of 9000 starts another thread that calls AuthService and leaves the reply
 * in mResultJson. Each outcome reaches MyHandler on the main thread as a code: 1000 shows the
 * dialog, 1001 renders mResultJson, 1002 reports a failed payment and 1003 only hides the dialog.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alipay.sdk.app.PayTask;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.CredibleListAdapter;
import com.bralera.ai.yonggongbao.bmobObject.AliPayInfo;
import com.bralera.ai.yonggongbao.model.CredibleItemModel;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.support.OrderInfoUtil2_0;
import com.bralera.ai.yonggongbao.support.PayResult;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrediblePersonCheckActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {

	private static final String TAG = "CrediblePersonCheck";
	
	private ImageView mBackImageView = null;
	private EditText mInputIdCardNumberEditText = null;
	private EditText mInputNameEditText = null;
	private Button mCheckButton = null;
	private ListView mListView = null;
	private CredibleListAdapter mCredibleListAdapter = null;
	/**
	 * Backing list shared with the adapter; rows are cleared and added only inside MyHandler.
	 */
	private ArrayList<CredibleItemModel> mModelLists = null;
	/**
	 * Written by the lookup thread just before it sends 1001 and read when MyHandler handles that
	 * code; it holds the last reply until the next successful payment overwrites it.
	 */
	private JSONObject mResultJson;
	private Dialog mLoadProgressDialog = null;
	
	/**
	 * Header row of the list that holds the result text and the banner container, so both scroll
	 * together with the records.
	 */
	private View mHeadView = null;
	private TextView mResultTextView = null;
	
	private ViewGroup mBannerContainer = null;
	private UnifiedBannerView mUnifiedBannerView = null;
	
	private MyHandler mMyHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_credible_person_check);
		initView();
		initData();
	}
	
	private void initView(){
		mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
		mBackImageView.setOnClickListener(CrediblePersonCheckActivity.this);
		
		mInputIdCardNumberEditText = (EditText)findViewById(R.id.id_card_number_EditText);
		mInputNameEditText = (EditText)findViewById(R.id.name_EditText);
		mCheckButton = (Button)findViewById(R.id.check_button);
		mCheckButton.setOnClickListener(CrediblePersonCheckActivity.this);

		// Inflated without a parent because addHeaderView attaches it to the list afterwards.
		mHeadView = LayoutInflater.from(CrediblePersonCheckActivity.this).inflate(R.layout.credible_headview, null, false);
		mResultTextView = (TextView)mHeadView.findViewById(R.id.check_result_tv);
		mBannerContainer = (ViewGroup)mHeadView.findViewById(R.id.adcontent);

		mListView = (ListView)findViewById(R.id.listView);
		// The header is added here, before initData calls setAdapter, which older Android versions
		// require; the false argument makes the header unselectable.
		mListView.addHeaderView(mHeadView, null, false);
	}
	
	private void initData(){
		mMyHandler = new MyHandler();
		mLoadProgressDialog = LoadProgress.createDialog(CrediblePersonCheckActivity.this, getString(R.string.harding_loading));
		mModelLists = new ArrayList<>();
		mCredibleListAdapter = new CredibleListAdapter(CrediblePersonCheckActivity.this, mModelLists);
		mListView.setAdapter(mCredibleListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_imageView:
			finish();
			break;
		case R.id.check_button:
			gotoCheckCrediblePerson();
			break;
		default:
			break;
		}
	}
	
	private void gotoCheckCrediblePerson(){
		// Both values are read on the main thread and captured as finals for the worker threads
		// below; only the name is checked, so an empty number still goes on to payment.
		final String number = mInputIdCardNumberEditText.getText().toString();
		final String name = mInputNameEditText.getText().toString();
		
		if(TextUtils.isEmpty(name)){
			Toast.makeText(CrediblePersonCheckActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		Message message = new Message();
		message.arg1 = 1000;
		mMyHandler.sendMessage(message);

		// The query has no conditions, so it fetches AliPayInfo records unfiltered, and only the
		// first record's key is used.
		BmobQuery<AliPayInfo> query = new BmobQuery<AliPayInfo>();
		query.findObjects(new FindListener<AliPayInfo>() {
			@Override
			public void done(List<AliPayInfo> list, BmobException e) {
				// An error and an empty result both send 1003, which just hides the dialog; only a
				// non-empty result moves on to payment.
				if(e==null){
					if(list.size()>0) {
						// Sign the order with the private key from the first stored record
						boolean rsa2 = true;
						// The same rsa2 flag goes to both the order builder and getSign, so the
						// order and its signature use one setting.
						Map<String, String> params = OrderInfoUtil2_0.buildOrderCrediblePerson("YOUR_ALIPAY_APP_ID", rsa2);
						String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

						String privateKey = list.get(0).getRSA_PRIVATE();
						String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
						// The final order string is the parameter string and the signature joined
						// by an ampersand.
						final String orderInfo = orderParam + "&" + sign;
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(CrediblePersonCheckActivity.this);
								// payV2 blocks until the payment flow returns, which is why it
								// runs on payThread rather than the main thread.
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Log.i(TAG, result.toString());
								PayResult payResult = new PayResult(result);

								String resultInfo = payResult.getResult();
								String resultStatus = payResult.getResultStatus();
								// Only a status of exactly 9000 starts the lookup; any other
								// value, including a missing one, sends 1002.
								if (TextUtils.equals(resultStatus, "9000")) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											// The field is set before 1001 is sent, so the handler
											// reads this reply; a null reply is shown there as no
											// result.
											mResultJson = AuthService.getCrediblePersonCheckResult(
													CrediblePersonCheckActivity.this, number, name);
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
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}else {
						Message message = new Message();
						message.arg1 = 1003;
						mMyHandler.sendMessage(message);
					}
				}else{
					Message message = new Message();
					message.arg1 = 1003;
					mMyHandler.sendMessage(message);
					Log.e(TAG,"失败："+e.getMessage()+","+e.getErrorCode());
					Toast.makeText(CrediblePersonCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The banner is rebuilt and reloaded on every resume while ads are enabled.
		if(Tools.isShowAd()){
			getBanner().loadAD();
		}
	}

	private UnifiedBannerView getBanner() {
		if (mUnifiedBannerView != null) {
			// Dropping the old banner first keeps at most one banner in the header's container.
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
		// Full screen width at a 6.4:1 ratio; a 720-pixel-wide screen gives 720 / 6.4 = 112.5,
		// rounded to 113 pixels high.
		return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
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
		// A dialog that is still showing is dismissed so it does not outlive the activity's
		// window.
		if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
			mLoadProgressDialog.dismiss();
		}
		if(mBannerContainer!=null){
			mBannerContainer.removeAllViews();
			if(mUnifiedBannerView!=null){
				mUnifiedBannerView.destroy();
				mUnifiedBannerView =null;
			}
		}
		System.gc();
	}
	
	@Override
	public void onNoAD(AdError adError) {
		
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

				// The list is cleared before any branch, so each reply replaces the previous rows
				// rather than adding to them.
				mModelLists.clear();
				if(mResultJson==null){
					//没有回复或回复解析不了时，不留上一次的结果
					mCredibleListAdapter.notifyDataSetChanged();
					mResultTextView.setText("查询无结果返回，请联系开发商！");
					mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
					return;
				}
				// A missing status reads as -1, so it takes the error branch along with any other
				// non-zero value.
				int status = mResultJson.optInt("status", -1);
				if(status == 0){
					try {
						// getJSONObject throws when result is absent; the catch only logs, leaving
						// the previous header text above an emptied list.
						JSONObject resultJson = mResultJson.getJSONObject("result");
						if(resultJson!=null){
							JSONArray listsArray = resultJson.optJSONArray("list");
							if(listsArray!=null){
								if(listsArray.length()>0){
									// For example, three entries give a red header counting 3
									// records for the returned realname, followed by three rows.
									mResultTextView.setText("查找到 "+listsArray.length()+" 条姓名是 "+
											resultJson.optString("realname")+" 的失信记录！");
									mResultTextView.setTextColor(getResources().getColor(R.color.color_match_red));
									for(int i = 0; i<listsArray.length(); i++){
										CredibleItemModel model = new CredibleItemModel();
										// getString throws if any of these keys is missing, which
										// ends the loop; rows added before that entry stay and are
										// still shown.
										model.setAge(listsArray.optJSONObject(i).getString("age"));
										model.setBaseonno(listsArray.optJSONObject(i).getString("baseonno"));
										model.setBaseonorg(listsArray.optJSONObject(i).getString("baseonorg"));
										model.setCaseid(listsArray.optJSONObject(i).getString("caseid"));
										model.setCaseno(listsArray.optJSONObject(i).getString("caseno"));
										model.setCourt(listsArray.optJSONObject(i).getString("court"));
										model.setDescription(listsArray.optJSONObject(i).getString("description"));
										model.setDuty(listsArray.optJSONObject(i).getString("duty"));
										model.setFilingdate(listsArray.optJSONObject(i).getString("filingdate"));
										model.setIdcard(listsArray.optJSONObject(i).getString("idcard"));
										model.setLegalperson(listsArray.optJSONObject(i).getString("legalperson"));
										model.setLegalpersonidcard(listsArray.optJSONObject(i).getString("legalpersonidcard"));
										model.setPerformance(listsArray.optJSONObject(i).getString("performance"));
										model.setProvince(listsArray.optJSONObject(i).getString("province"));
										model.setPubdate(listsArray.optJSONObject(i).getString("pubdate"));
										model.setSex(listsArray.optJSONObject(i).getString("sex"));
										
										mModelLists.add(model);
									}
								}else{
									mResultTextView.setText("没有信息");
									mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
								}
							}else{
								mResultTextView.setText("没有信息");
								mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
							}
						}else{
							mResultTextView.setText("没有信息");
							mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A non-zero status shows the reply's msg text, or an empty string when msg is
					// absent, in green.
					String errorMsg = mResultJson.optString("msg", "");
					mResultTextView.setText(errorMsg);
					mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
				}
				// Every 1001 path reaches this line except the null reply, which notified and
				// returned early.
				mCredibleListAdapter.notifyDataSetChanged();
				break;
				// A failed payment replaces the old result text and rows with a failure notice.
				case 1002:
					if(mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
						mLoadProgressDialog.dismiss();
					}
					Toast.makeText(CrediblePersonCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					mResultTextView.setText("用户支付失败！");
					mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
					mModelLists.clear();
					mCredibleListAdapter.notifyDataSetChanged();
					break;
					// A query error or no stored payment record only hides the dialog; the
					// previous result stays on screen.
					case 1003:
						if(mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
							mLoadProgressDialog.dismiss();
						}
						break;
			}
		}
		
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
}

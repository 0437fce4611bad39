/*
 * Runs a paid lookup of professional qualifications: the user enters an ID card number and a name,
 * pays through Alipay, and the results are then fetched and shown in a list. A tap on the check
 * button checks the input, shows a progress dialog and queries Bmob for AliPayInfo records. The
 * first record's key signs an order, which PayTask runs on a worker thread. If the payment status
 * is "9000", a second thread calls AuthService and stores the parsed reply in mResultJson. Every
 * outcome reaches MyHandler as a Message whose arg1 picks how the main thread updates the dialog,
 * the header text and the list.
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
import com.bralera.ai.yonggongbao.adapter.ProfessonalQuaListAdapter;
import com.bralera.ai.yonggongbao.bmobObject.AliPayInfo;
import com.bralera.ai.yonggongbao.model.ProfessonalQuaItemModel;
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

/**
 * Acts as its own click listener and banner listener, so initView and getBanner pass `this` to the
 * views and to the banner.
 */
public class ProfessionalQuaCheckActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {
    private static final String TAG = "ProfessionalQuaCheck";

    private ImageView mBackImageView = null;

    private EditText mInputIdCardNumberEditText = null;
    private EditText mInputNameEditText = null;
    private Button mCheckButton = null;

    private ListView mListView = null;
    private ProfessonalQuaListAdapter mProfessonalQuaListAdapter = null;

    /**
     * Backing list shared with the adapter created in initData; MyHandler clears and refills this
     * list, then calls notifyDataSetChanged so the ListView redraws from it.
     */
    private ArrayList<ProfessonalQuaItemModel> mModelLists = null;

    /**
     * One dialog is created in initData and reused for every query: message 1000 shows it, and
     * 1001, 1002 and 1003 dismiss it if it is showing.
     */
    private Dialog mLoadProgressDialog = null;

    /**
     * Header inflated apart from the activity layout; it holds both the result text and the ad
     * container, so they scroll together with the list rows.
     */
    private View mHeadView = null;

    private TextView mResultTextView = null;

    // ad
    private ViewGroup mBannerContainer = null;
    /**
     * The banner currently attached to mBannerContainer; getBanner destroys and replaces it on
     * each call.
     */
    private UnifiedBannerView mUnifiedBannerView = null;

    // 查询结果json
    private JSONObject mResultJson = null;

    // handler
    private MyHandler mMyHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_professonal_qua_check);

        // initView must run first, since initData sets the adapter on the mListView that initView
        // looks up.
        initView();

        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mInputIdCardNumberEditText = findViewById(R.id.id_card_number_EditText);
        mInputNameEditText = findViewById(R.id.name_EditText);
        mCheckButton = findViewById(R.id.check_button);
        mCheckButton.setOnClickListener(this);

        mHeadView = LayoutInflater.from(this).inflate(R.layout.professonal_qua_headview, null, false);
        mResultTextView = mHeadView.findViewById(R.id.check_result_tv);
        mBannerContainer = mHeadView.findViewById(R.id.adcontent);

        mListView = findViewById(R.id.listView);
        // The header is added here, before initData calls setAdapter, which older Android versions
        // require; the false argument keeps the header row from being selectable.
        mListView.addHeaderView(mHeadView, null, false);
    }

    private void initData() {
        mMyHandler = new MyHandler();

        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));

        mModelLists = new ArrayList<>();
        mProfessonalQuaListAdapter = new ProfessonalQuaListAdapter(this, mModelLists);
        mListView.setAdapter(mProfessonalQuaListAdapter);
    }

    /**
     * Routes clicks by view ID: back closes the screen, check starts the query, and any other ID
     * is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.check_button:
                gotoQueryProfessonalQuaLists();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the whole query chain: check input, show progress, fetch the signing record, pay, then
     * look up results; each branch ends by posting exactly one of messages 1001, 1002 or 1003.
     */
    private void gotoQueryProfessonalQuaLists() {
        // Both fields are required, and an empty one returns before any dialog, network call or
        // payment starts; the text is not trimmed, so input made only of spaces passes this check.
        final String number = mInputIdCardNumberEditText.getText().toString();
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        final String name = mInputNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // arg1 1000 tells MyHandler to show the progress dialog; it is queued through the handler
        // rather than shown directly.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);

        // The query has no constraints, and only the first returned record is used.
        BmobQuery<AliPayInfo> query = new BmobQuery<AliPayInfo>();
        query.findObjects(new FindListener<AliPayInfo>() {

            @Override
            public void done(List<AliPayInfo> objects, BmobException e) {
                if (e == null) {
                    // With no records there is no key to sign with, so 1003 just closes the dialog
                    // and the user gets no message.
                    if(objects.size() > 0) {
                        Map<String, String> params = OrderInfoUtil2_0.buildOrderProfessonalQua("YOUR_ALIPAY_APP_ID", true);
                        final String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                        // The order is signed with the first record's RSA_PRIVATE, and the
                        // signature is appended after "&"; for example, params "a=1&b=2" give
                        // "a=1&b=2&" followed by the signature.
                        final String sign = OrderInfoUtil2_0.getSign(params, objects.get(0).getRSA_PRIVATE(), true);
                        final String orderInfo = orderParam + "&" + sign;

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, which is why it runs on
                                // payThread and not on the main thread; the second argument asks
                                // the SDK to show its own loading view.
                                PayTask alipay = new PayTask(ProfessionalQuaCheckActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i(TAG, result.toString());

                                PayResult payResult = new PayResult(result);
                                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    // The qualification lookup is a network call, so it gets its
                                    // own thread; the number and name were captured as finals when
                                    // the user tapped check.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String jsonStr = AuthService.getProfessonalQuaResult(number, name);
                                            // 清除上一次的查询结果，空的或解析不了的回复不显示上一个人的结果
                                            mResultJson = null;
                                            // An empty or unparsable reply leaves mResultJson
                                            // null, which MyHandler turns into the no-result
                                            // message and an empty list.
                                            if (!TextUtils.isEmpty(jsonStr)) {
                                                try {
                                                    mResultJson = new JSONObject(jsonStr);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // 1001 is sent whether or not parsing succeeded, so
                                            // the dialog is always dismissed after a paid lookup.
                                            Message message = new Message();
                                            message.arg1 = 1001;
                                            mMyHandler.sendMessage(message);
                                        }
                                    }).start();
                                } else {
                                    // Any status other than "9000" is treated as a failed payment,
                                    // and no lookup is made.
                                    Log.i(TAG, "支付失败");
                                    Message message = new Message();
                                    message.arg1 = 1002;
                                    mMyHandler.sendMessage(message);
                                }
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Message message = new Message();
                        message.arg1 = 1003;
                        mMyHandler.sendMessage(message);
                    }

                } else {
                    // On a query error, 1003 closes the dialog, and the error text is logged and
                    // shown in a toast.
                    Message message = new Message();
                    message.arg1 = 1003;
                    mMyHandler.sendMessage(message);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                    Toast.makeText(ProfessionalQuaCheckActivity.this, "查询失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 广告
        if (Tools.isShowAd()) {
            // The banner is rebuilt and reloaded on every resume, but only when Tools.isShowAd
            // allows ads.
            getBanner().loadAD();
        }
    }

    /**
     * The old banner is removed and destroyed before a new one is made, so the container never
     * holds more than one banner view.
     */
    private UnifiedBannerView getBanner() {
        if (this.mUnifiedBannerView != null) {
            this.mBannerContainer.removeView(this.mUnifiedBannerView);
            this.mUnifiedBannerView.destroy();
        }
        this.mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", this);
        mBannerContainer.addView(this.mUnifiedBannerView, getUnifiedBannerLayoutParams());
        return this.mUnifiedBannerView;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Keeps a 6.4:1 width-to-height ratio at full screen width; on a 1080-pixel-wide screen,
        // 1080 / 6.4 = 168.75, which rounds to a 169-pixel height.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    /**
     * Left empty on purpose, so pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    /**
     * When no ad is available nothing is logged or shown, and the container stays empty.
     */
    public void onNoAD(AdError adError) {
    }

    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps the finished activity from leaking its
        // window.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        // Detaches all views before destroying the banner and drops the reference, so later code
        // sees no live banner.
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            if (mUnifiedBannerView != null) {
                mUnifiedBannerView.destroy();
                mUnifiedBannerView = null;
            }
        }
        System.gc();
    }

    /**
     * Created in initData without a Looper argument, so it is bound to the main thread's looper
     * and can safely touch views; arg1 selects the action.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1000 shows the progress dialog; 1001 shows the lookup result; 1002 reports a failed
            // payment; 1003 only closes the dialog.
            switch (msg.arg1) {
                case 1000:
                {
                    if (null != mLoadProgressDialog) {
                        // 加载更新进度
                        mLoadProgressDialog.show();
                    }

                }
                    break;
                // 查询结果
                case 1001: {
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()) {
                        // 加载更新进度
                        mLoadProgressDialog.dismiss();
                    }

                    if (null != mResultJson) {
                        // Old rows are dropped before parsing, so a reply of any kind never mixes
                        // with the previous person's rows.
                        mModelLists.clear();

                        // A missing code reads as -1, so it takes the non-200 branch and shows the
                        // server message.
                        int code = mResultJson.optInt("code", -1);
                        if (code == 200) {
                            try {
                                // getJSONObject throws if "data" is absent; the catch then only
                                // logs, leaving the list empty and the header text from the
                                // earlier state, while notifyDataSetChanged still runs below.
                                JSONObject data_obj = mResultJson.getJSONObject("data");
                                if (null != data_obj) {
                                    JSONArray array = data_obj.optJSONArray("list");
                                    if (null != array) {
                                        if (array.length() > 0) {
                                            // The header shows the entry count; for example, a
                                            // list of 3 entries shows a message with 3 records.
                                            mResultTextView.setText("查找到 " + array.length() + " 条记录！");
                                            mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                                            // Each entry becomes one model holding four string
                                            // fields; optString returns an empty string for a
                                            // missing key, so rows can have blank fields.
                                            for (int i = 0; i < array.length(); i ++) {
                                                ProfessonalQuaItemModel model = new ProfessonalQuaItemModel();
                                                model.setProfessional(array.optJSONObject(i).optString("professional"));
                                                model.setCertificateNum(array.optJSONObject(i).optString("certificateNum"));
                                                model.setReport(array.optJSONObject(i).optString("report"));
                                                model.setLevel(array.optJSONObject(i).optString("level"));
                                                mModelLists.add(model);
                                            }
                                        } else {
                                            mResultTextView.setText("没有信息");
                                            mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                                        }
                                    } else {
                                        mResultTextView.setText("没有信息");
                                        mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                                    }
                                } else {
                                    mResultTextView.setText("没有信息");
                                    mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 reply shows the server's msg text, or empty text if msg is
                            // absent, with no rows.
                            String message = mResultJson.optString("msg", "");
                            mResultTextView.setText(message);
                            mResultTextView.setTextColor(getResources().getColor(R.color.color_match_green));
                        }

                        // Called once after every branch above, so the list always matches
                        // mModelLists.
                        mProfessonalQuaListAdapter.notifyDataSetChanged();
                    } else {
                        // With no usable reply, the list is emptied and the header asks the user
                        // to contact the developer, in black text instead of green.
                        mModelLists.clear();
                        mProfessonalQuaListAdapter.notifyDataSetChanged();
                        mResultTextView.setText("查询无结果返回，请联系开发商！");
                        mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    }
                }
                    break;
                // 支付失败
                case 1002:
                {
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()) {
                        // 加载更新进度
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ProfessionalQuaCheckActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    mResultTextView.setText("用户支付失败！");
                    mResultTextView.setTextColor(getResources().getColor(R.color.color_black));
                    // A failed payment also clears earlier results, so rows from a previous query
                    // are not left on screen.
                    mModelLists.clear();
                    mProfessonalQuaListAdapter.notifyDataSetChanged();
                }
                    break;
                // Used when the signing record can't be read: it only closes the dialog and leaves
                // the header and list as they were.
                case 1003:
                {
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()) {
                        // 加载更新进度
                        mLoadProgressDialog.dismiss();
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }
}

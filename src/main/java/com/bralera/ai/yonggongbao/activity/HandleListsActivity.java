/*
 * Lists the newest 100 entries from the Bmob IDCardHandleLists table and, when ads are enabled,
 * inserts native ad slots between them. Two asynchronous sources feed one list. The query result
 * is stored in mQueryLists and posted through MyHandler, and loaded ads are stored in the static
 * mNativeExpressADViewLists. Either arrival calls showLists, which rebuilds mLists from both. The
 * query runs again on every onResume, so entries posted from the ask screen appear on return.
 * Asking needs a saved phone number; without one the user is sent to login.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.IDCardHandleListAdapter;
import com.bralera.ai.yonggongbao.bmobObject.IDCardHandleLists;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * 用工信息：提问与官方信息列表（最新在前），每隔几条插入一条原生广告；右上角进入提问
 */
public class HandleListsActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "HandleListsActivity";
    //每隔多少条信息插入一个广告位
    private static final int AD_INTERVAL = 5;

    //已加载的原生广告，由 IDCardHandleListAdapter 在广告位上随机选一条显示
    public static List<NativeExpressADView> mNativeExpressADViewLists = null;

    private ImageView mAskImageView = null;
    private ListView mListView = null;
    private IDCardHandleListAdapter mIDCardHandleListAdapter = null;
    /**
     * These rows are what the adapter shows: query entries plus placeholder ad items. The adapter
     * keeps this same instance, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<IDCardHandleLists> mLists = null;
    /**
     * Holds the latest query result. It starts empty, so a call to showLists from onADLoaded
     * before the query returns just produces an empty list.
     */
    private List<IDCardHandleLists> mQueryLists = null;
    private MyHandler mMyHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_handle_lists);
        initView();
        initData();
    }

    private void initView() {
        mAskImageView = findViewById(R.id.ask_imageView);
        mAskImageView.setOnClickListener(this);
        mListView = findViewById(R.id.listView);
    }

    private void initData() {
        mMyHandler = new MyHandler();
        mLists = new ArrayList<>();
        mQueryLists = new ArrayList<>();
        mIDCardHandleListAdapter = new IDCardHandleListAdapter(this, mLists);
        mListView.setAdapter(mIDCardHandleListAdapter);
        if (Tools.isShowAd()) {
            // Requests three ad views at full width with automatic height. Results arrive in
            // onADLoaded or onNoAD.
            new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                    "YOUR_TENCENT_AD_APP_ID", "YOUR_TENCENT_NATIVE_POS_ID", this).loadAD(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从提问页返回时刷新列表
        getInitData();
    }

    private void getInitData() {
        BmobQuery<IDCardHandleLists> query = new BmobQuery<>();
        // The minus prefix sorts by creation time, newest first, and the limit caps the result at
        // 100 rows, so older entries are not shown.
        query.order("-createdAt");
        query.setLimit(100);
        query.findObjects(new FindListener<IDCardHandleLists>() {
            @Override
            public void done(List<IDCardHandleLists> list, BmobException e) {
                if (e == null) {
                    // The callback only stores the list and posts arg1 1000. MyHandler was created
                    // on the main thread, so showLists and the adapter update run there.
                    mQueryLists = list;
                    Message message = new Message();
                    message.arg1 = 1000;
                    mMyHandler.sendMessage(message);
                } else {
                    Log.e(TAG, "失败：" + e.getMessage());
                }
            }
        });
    }

    //把查询结果放入列表，有广告时每 AD_INTERVAL 条后插入一个广告位
    private void showLists() {
        mLists.clear();
        // Ad slots are added only when at least one ad view exists. Each slot is an empty
        // IDCardHandleLists with adView set, and the adapter fills it with an actual ad. Example
        // with 12 entries and AD_INTERVAL 5: slots follow indexes 4 and 9, giving 14 rows, and no
        // slot follows the last two entries.
        boolean hasAd = mNativeExpressADViewLists != null && mNativeExpressADViewLists.size() > 0;
        for (int i = 0; i < mQueryLists.size(); i++) {
            mLists.add(mQueryLists.get(i));
            // i + 1 is the number of entries added so far, so a slot goes after every fifth entry
            // and never before the first one.
            if (hasAd && (i + 1) % AD_INTERVAL == 0) {
                IDCardHandleLists adItem = new IDCardHandleLists();
                adItem.setAdView(true);
                mLists.add(adItem);
            }
        }
        mIDCardHandleListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_imageView:
                // An empty stored phone counts as not logged in, because GlobalInfo returns an
                // empty string when the key is unset.
                if (TextUtils.isEmpty(GlobalInfo.getUserPhone(this))) {
                    Toast.makeText(this, "请您先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, UserAskActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                // 1000 is the only code posted to this handler, and it means the query succeeded.
                case 1000:
                    showLists();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Ads can arrive before or after the query result. Rebuilding here adds slots to a list
        // that is already on screen.
        mNativeExpressADViewLists = list;
        showLists();
    }

    @Override
    public void onNoAD(AdError adError) {
        // Without ads the list simply has no slots; nothing else reacts to this failure.
        Log.i(TAG, "onNoAD, error code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad list is static and shared, so it is destroyed and cleared here. A later instance
        // shows no ads until its own load completes.
        if (mNativeExpressADViewLists != null) {
            for (NativeExpressADView view : mNativeExpressADViewLists) {
                view.destroy();
            }
            mNativeExpressADViewLists = null;
        }
    }
}

/*
 * Lists the users who signed up with the current user's invite code, most recently updated first,
 * twenty at a time. Pull-to-refresh restarts from the first page, and load-more appends the next
 * page. Both gestures post a Message to MyHandler, which calls getInitData on the main thread.
 * getInitData shows the progress dialog and queries Bmob; its callback posts a dismiss message and
 * updates mLists, the list shared with the adapter. mCurrentPage counts the pages already loaded
 * and sets the skip value of the next load-more.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.MyInvitorListAdapter;
import com.bralera.ai.yonggongbao.bmobObject.NewUser;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyInvitorListActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.OnLoadMoreListener {

    private static final String TAG = "MyInvitorListActivity";

    private ImageView mBackImageView = null;
    private Button mRuleButton = null;
    private TextView mInvitorNumberTV = null;
    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;

    private MyInvitorListAdapter mMyInvitorListAdapter = null;

    /**
     * Passed to the adapter in initData and changed in place, always followed by
     * notifyDataSetChanged, rather than replaced.
     */
    private ArrayList<NewUser> mLists = null;

    /**
     * The number of 20-row pages held: reset to 1 on refresh and raised only when a load-more
     * returns rows.
     */
    private int mCurrentPage = 1;

    private Dialog mLoadProgressDialog = null; // 进度条

    private MyHandler mMyHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_invitor_list);

        initView();
        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mRuleButton = findViewById(R.id.rule_btn);
        mRuleButton.setOnClickListener(this);

        mInvitorNumberTV = findViewById(R.id.number_invitor_tv);

        mSwipeRefreshView = findViewById(R.id.swipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        // Set to 20, the same page size that getInitData asks Bmob for.
        mSwipeRefreshView.setItemCount( 20 );
        mSwipeRefreshView.measure(0, 0);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadMoreListener(this);

        mListView = findViewById(R.id.listView);
    }

    private void initData() {

        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));

        mMyHandler = new MyHandler();

        mLists = new ArrayList<>();
        mMyInvitorListAdapter = new MyInvitorListAdapter(this, mLists);
        mListView.setAdapter(mMyInvitorListAdapter);
        // The first load runs as a refresh and fetches page one.
        getInitData(false);

    }

/**
 * Reads codes from arg1: 1000 refreshes, 1001 loads more, 1002 shows the dialog and 1003 dismisses
 * it.
 */
private class MyHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
            // 处理消息
            switch (msg.arg1) {

            case 1000:
                getInitData(false);
                break;

            case 1001:
                getInitData(true);
                break;

            case 1002:
                if (mLoadProgressDialog != null) {
                    mLoadProgressDialog.show();
                }
                break;

            case 1003:
                if (mLoadProgressDialog != null) {
                    if (mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                }
                break;
            }
    }

}


    /**
     * readMore true: 加载更多；false: 下拉刷新。
     */
    private void getInitData(final boolean readMore) {

        // Without an invite code there is nothing to match, so no dialog is shown and the list
        // stays as it is.
        if (TextUtils.isEmpty(GlobalInfo.getMyInviteCode( this ))) {
            return;
        }

        Message message = new Message();
        message.arg1 = 1002;
        mMyHandler.sendMessage(message);

        if (!readMore) {
            mCurrentPage = 1;
        }

        // 从云端拉取
        final BmobQuery<NewUser> query = new BmobQuery<>();
        query.order( "-updatedAt" );
        query.addWhereEqualTo("invite_person", GlobalInfo.getMyInviteCode( this ));
        query.setLimit( 20 );
        if (readMore) {
            // Skips the rows already held. After the first page mCurrentPage is 1, so the skip is
            // 20; after one successful load-more it is 2 and the skip is 40.
            query.setSkip( mCurrentPage * 20 );
        }
        query.findObjects( new FindListener<NewUser>() {
            @Override
            public void done(List<NewUser> object, BmobException e) {
                // The dismiss message goes out before the error check, so the dialog closes on
                // every outcome.
                Message message = new Message();
                message.arg1 = 1003;
                mMyHandler.sendMessage( message );
                if (e == null) {
                    // 成功
                    if (object.size() > 0) {
                        if (readMore) {
                            mCurrentPage++;
                        } else {
                            // A refresh that returns rows replaces the old list instead of
                            // appending to it.
                            mLists.clear();
                        }

                        for (int i = 0; i < object.size(); i++) {
                            // Copies only the inviter and phone fields, and stores each row's
                            // createdAt in the copy's updatedAt.
                            NewUser newuser = new NewUser();
                            newuser.setInvite_person(object.get(i).getInvite_person());
                            newuser.setUser_phone_number(object.get(i).getUser_phone_number());
                            newuser.setUpdatedAt(object.get(i).getCreatedAt());
                            mLists.add(newuser);
                        }
                        // The count is the number of rows loaded so far, not a total read from the
                        // server.
                        mInvitorNumberTV.setText(mLists.size() + " 人");
                        mMyInvitorListAdapter.notifyDataSetChanged();

                    } else if (!readMore) {
                        // 刷新没有数据时清空旧列表
                        mLists.clear();
                        mInvitorNumberTV.setText(mLists.size() + " 人");
                        mMyInvitorListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the list and count are left untouched; the error is only logged.
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);
        // The swipe spinner stops at once, and the progress dialog stands in for it while the
        // query runs.
        mSwipeRefreshView.setRefreshing(false);
    }


    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        Message message = new Message();
        message.arg1 = 1001;
        mMyHandler.sendMessage(message);
        // As with refresh, the loading indicator is cleared right away, and the dialog covers the
        // wait.
        mSwipeRefreshView.setLoading(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.rule_btn:
                startActivity( new Intent( this, AwardRuleActivity.class ) );
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}

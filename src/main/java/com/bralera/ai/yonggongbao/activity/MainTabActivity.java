/*
 * Builds the bottom tab screen: a TabHost backed by the LocalActivityManager hosts one child
 * activity per tab, each with an inflated indicator view. Three tabs are added, in the order
 * YONG_GONG, YONG_GONG_INFO and MINE, while a fourth indicator view for IDCheckActivity is
 * inflated but never placed in a tab. onTabChanged keeps the tab colors in step by painting the
 * chosen tab's indicator with color_tab_select and the others with color_theme.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.bralera.ai.yonggongbao.R;

/**
 * 底部tab整个界面
 */
public class MainTabActivity extends ActivityGroup implements TabHost.OnTabChangeListener {
    private static final String TAG = "MainTabActivity";
    private TabHost mTabHost = null;

    //选项1
    private View mViewYongGong = null;
    //选项2
    private View mViewIDCheck = null;
    //选项3
    private View mViewYongGongInfo = null;
    //选项4
    private View mViewMine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_tab);
        initView();
        initData();
    }

    private void initView() {
        mTabHost = this.findViewById(R.id.tabHost);
        mTabHost.setup();
        // The LocalActivityManager overload is the one that lets a tab take an Intent as its
        // content; without it the setContent(intent) tabs below cannot start their activities.
        mTabHost.setup(getLocalActivityManager());

        //添加第1个选项卡--用工
        Intent intent_yonggong = new Intent(MainTabActivity.this, PersonalCardCheckActivity.class);
        this.mViewYongGong = LayoutInflater.from(MainTabActivity.this)
                .inflate(R.layout.menu_tab_yonggong_layout, null);
        // The first tab is colored as selected by hand because the change listener is attached
        // only after setCurrentTab(0), so onTabChanged does not run for the initial tab.
        this.mViewYongGong.setBackgroundColor(getResources().getColor(R.color.color_tab_select));
        mTabHost.addTab(mTabHost.newTabSpec("YONG_GONG")
                .setIndicator(mViewYongGong).setContent(intent_yonggong));
        //第2个选项卡视图，未加入TabHost
        Intent intent_id_check = new Intent(MainTabActivity.this, IDCheckActivity.class);
        this.mViewIDCheck = LayoutInflater.from(MainTabActivity.this)
                .inflate(R.layout.menu_tab_id_check_layout, null);
        // Inflated and colored so onTabChanged can always update it, though no tab spec with this
        // view is added to mTabHost.
        this.mViewIDCheck.setBackgroundColor(getResources().getColor(R.color.color_theme));
        //添加第3个选项卡--用工信息
        Intent intent_yonggong_info = new Intent(MainTabActivity.this, HandleListsActivity.class);
        this.mViewYongGongInfo = LayoutInflater.from(MainTabActivity.this)
                .inflate(R.layout.menu_tab_ask_layout, null);
        this.mViewYongGongInfo.setBackgroundColor(getResources().getColor(R.color.color_theme));
        // The tag strings passed to newTabSpec are the ids onTabChanged compares against, so
        // renaming one here needs the same change there.
        mTabHost.addTab(mTabHost.newTabSpec("YONG_GONG_INFO")
                .setIndicator(mViewYongGongInfo).setContent(intent_yonggong_info));
        //添加第4个选项卡--我的
        Intent intent_mine = new Intent(MainTabActivity.this, PersonalCenterActivity.class);
        this.mViewMine = LayoutInflater.from(MainTabActivity.this)
                .inflate(R.layout.menu_tab_person_center_layout, null);
        this.mViewMine.setBackgroundColor(getResources().getColor(R.color.color_theme));
        mTabHost.addTab(mTabHost.newTabSpec("MINE")
                .setIndicator(mViewMine).setContent(intent_mine));
        //设置第一个Tab为默认打开的界面
        mTabHost.setCurrentTab(0);
        //切换界面时通过onTabChanged更新选项卡背景色
        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Every branch sets all four indicator views, so exactly one shows color_tab_select; an id
        // that matches no branch leaves the colors as they were.
        Log.i(TAG, tabId);
        if (tabId.equals("YONG_GONG")){
            this.mViewYongGong.setBackgroundColor(getResources().getColor(R.color.color_tab_select));
            this.mViewIDCheck.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewYongGongInfo.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewMine.setBackgroundColor(getResources().getColor(R.color.color_theme));
        }else if (tabId.equals("ID_CHECK")){
            this.mViewYongGong.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewIDCheck.setBackgroundColor(getResources().getColor(R.color.color_tab_select));
            this.mViewYongGongInfo.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewMine.setBackgroundColor(getResources().getColor(R.color.color_theme));
        }else if (tabId.equals("YONG_GONG_INFO")){
            this.mViewYongGong.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewIDCheck.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewYongGongInfo.setBackgroundColor(getResources().getColor(R.color.color_tab_select));
            this.mViewMine.setBackgroundColor(getResources().getColor(R.color.color_theme));
        }else if (tabId.equals("MINE")){
            this.mViewYongGong.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewIDCheck.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewYongGongInfo.setBackgroundColor(getResources().getColor(R.color.color_theme));
            this.mViewMine.setBackgroundColor(getResources().getColor(R.color.color_tab_select));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {

    }
}

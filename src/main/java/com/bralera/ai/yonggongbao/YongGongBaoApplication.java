/*
 * Runs once per process before any activity starts. Bmob is initialized first, then
 * TTAdManagerHolder, then Tools.initShowAd, so the ad flag is set before any screen asks for it.
 */
package com.bralera.ai.yonggongbao;

import android.app.Application;

import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.tools.toutiaoAD.TTAdManagerHolder;

import cn.bmob.v3.Bmob;

/**
 * APP 入口：初始化 Bmob 云数据库、穿山甲广告，读取会员状态决定是否显示广告
 */
public class YongGongBaoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        TTAdManagerHolder.init(this);
        Tools.initShowAd(this);
    }
}

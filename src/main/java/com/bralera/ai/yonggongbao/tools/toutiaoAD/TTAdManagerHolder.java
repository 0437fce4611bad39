/*
 * Initializes the ad SDK with a fixed config that has debug off, and hands out its TTAdManager;
 * get() forwards to the SDK without consulting the init flag.
 */
package com.bralera.ai.yonggongbao.tools.toutiaoAD;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告 SDK 的初始化与 TTAdManager 的获取
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // sInit turns repeat calls within one process into no-ops.
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId("YOUR_PANGLE_APP_ID")
                    .appName("用工宝")
                    .debug(false)
                    .build());
            sInit = true;
        }
    }
}

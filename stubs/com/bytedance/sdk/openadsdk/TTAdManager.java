// Stand-in for the Pangle ad SDK's TTAdManager (returned by TTAdSdk.getAdManager()).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}

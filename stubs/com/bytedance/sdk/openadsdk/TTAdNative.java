// Stand-in for the Pangle ad SDK's TTAdNative (ad loader made by TTAdManager.createAdNative).
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {
    void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener);

    void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener);

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}

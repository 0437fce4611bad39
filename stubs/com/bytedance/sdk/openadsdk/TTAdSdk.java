// Stand-in for the Pangle ad SDK's entry point TTAdSdk. No ad network here: every load ends in
// the listener's onError(-1, "no ad"), delivered on the main thread as the SDK does.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    public static final int NO_AD = -1;

    private static final TTAdNative NATIVE = new TTAdNative() {
        @Override
        public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            noAd(listener);
        }
    };

    private static final TTAdManager MANAGER = context -> NATIVE;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static void noAd(TTAdNative.NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, "no ad"));
    }
}

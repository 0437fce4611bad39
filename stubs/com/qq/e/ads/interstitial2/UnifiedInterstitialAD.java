// Stand-in for the GDT ad SDK's UnifiedInterstitialAD: loadAD() ends in onNoAD on the main
// thread, so there is never anything to show.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdError.postNoAd(error -> {
            if (listener != null) {
                listener.onNoAD(error);
            }
        });
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
        listener = null;
    }
}

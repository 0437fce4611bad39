// Stand-in for the GDT ad SDK's AdError (the reason a load gave no ad).
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    /** The stand-in's only error: no ad network, so no ad. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMsg() { return errorMsg; }

    /** Stand-in helper: runs the no-ad callback on the main thread, as the SDK delivers it. */
    public static void postNoAd(java.util.function.Consumer<AdError> onNoAd) {
        new Handler(Looper.getMainLooper()).post(() -> onNoAd.accept(new AdError(NO_AD, "no ad")));
    }
}

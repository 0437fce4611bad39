// Stand-in for the Pangle ad SDK's TTNativeExpressAd (a loaded template ad). The stand-in never
// delivers one, so there is no implementation here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.List;

public interface TTNativeExpressAd {
    void render();

    void destroy();

    int getInteractionType();

    List<FilterWord> getFilterWords();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    /** A custom dislike dialog (the app's DislikeDialog, a Dialog). */
    void setDislikeDialog(Dialog dialog);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}

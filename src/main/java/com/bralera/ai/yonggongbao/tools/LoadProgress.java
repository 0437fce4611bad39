/*
 * Builds, but does not show, a waiting dialog from load_progress_layout with the message in
 * tip_textView; the caller must call show() and later dismiss(), since the back key cannot dismiss
 * it.
 */
package com.bralera.ai.yonggongbao.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;

/**
 * 加载等待框：转圈加提示文字，不可取消
 */
public class LoadProgress {
    public static Dialog createDialog(Context context, String msg) {
        View view = View.inflate(context, R.layout.load_progress_layout, null);
        TextView tipTextView = (TextView) view.findViewById(R.id.tip_textView);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context);
        // Android requires requestWindowFeature before setContentView, otherwise it throws.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view);
        return loadingDialog;
    }
}

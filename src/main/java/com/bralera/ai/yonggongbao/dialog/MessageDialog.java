/*
 * Builds and shows a two-button dialog in one call and returns it, so the caller's listeners can
 * dismiss it.
 */
package com.bralera.ai.yonggongbao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;

/**
 * 提示对话框：一段提示文字，左右两个按钮，点击事件由调用方处理（包括关闭对话框）
 */
public class MessageDialog {
    /**
     * The text ids are string resource ids passed to setText(int), so they must name real string
     * resources. The given listeners replace the buttons' click behavior, so a tap does only what
     * the listener does, and the dialog stays open until the caller dismisses it.
     */
    public static Dialog show(Context context, String message, View.OnClickListener leftListener, int leftTextId,
                              View.OnClickListener rightListener, int rightTextId) {
        Dialog dialog = new Dialog(context);
        // Requested before setContentView, as the platform requires, to remove the default title
        // area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message_layout);
        ((TextView) dialog.findViewById(R.id.message_textView)).setText(message);
        Button leftButton = (Button) dialog.findViewById(R.id.left_button);
        leftButton.setText(leftTextId);
        leftButton.setOnClickListener(leftListener);
        Button rightButton = (Button) dialog.findViewById(R.id.right_button);
        rightButton.setText(rightTextId);
        rightButton.setOnClickListener(rightListener);
        // The dialog is already showing when it is returned.
        dialog.show();
        return dialog;
    }
}

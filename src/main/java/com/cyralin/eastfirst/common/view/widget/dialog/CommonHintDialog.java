/*
 * Builds a titleless hint dialog in code: a message above a row of two equally wide buttons,
 * cancel on the left and confirm on the right. Both buttons report to one optional listener. When
 * none is set, either button just closes the dialog; when one is set, closing is left to it.
 * setForceConfirm hides cancel and blocks cancelling, and passing false restores both.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A hint with a confirm and a cancel button. A forced hint has the confirm button only.
 */
public class CommonHintDialog extends Dialog {

    public interface OnButtonClickListener {
        void confirm();

        void cancel();
    }

    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnButtonClickListener listener;

    public CommonHintDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, truncated; it serves as the outer padding and as the gap under the
        // message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(pad, pad, pad, pad);
        contentView = new TextView(context);
        contentView.setTextColor(0xFF222222);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, 0, 0, pad);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        // Width 0 with weight 1 splits the row equally; a hidden cancel button takes no space, so
        // confirm then fills the row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is read at click time, so it may be set after the dialog is
                    // shown.
                    listener.confirm();
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setConfirmTxt(String text) {
        confirmButton.setText(text);
    }

    public void setCancelTxt(String text) {
        cancelButton.setText(text);
    }

    /** With true only the confirm button shows and the hint cannot be cancelled. */
    public void setForceConfirm(boolean force) {
        cancelButton.setVisibility(force ? View.GONE : View.VISIBLE);
        // Not cancelable means the back key no longer closes it, leaving the user the confirm
        // button.
        setCancelable(!force);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}

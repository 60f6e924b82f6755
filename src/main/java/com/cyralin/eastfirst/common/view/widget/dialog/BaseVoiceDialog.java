/*
 * Builds the comment dialog in code: a vertical content layout with a multi-line text box above a
 * right-aligned row of cancel and send buttons. Clicks go through the protected onSendClick and
 * onCancelClick hooks, which subclasses may override, and these pass the text on to an optional
 * listener. mContent and the other views are protected, so subclasses can add to the layout after
 * this constructor runs. When a listener is set, neither hook dismisses the dialog; closing is
 * left to the listener.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The comment input dialog: a text box with send and cancel.
 */
public class BaseVoiceDialog extends Dialog {

    /**
     * Also returned by getmEtComment, so callers reach the text box directly.
     */
    protected EditText mEtComment;
    protected Button mBtnSend;
    protected Button mBtnCancel;
    protected LinearLayout mContent;
    private CommentDialog.OnClickListenerInterface clickListener;

    public BaseVoiceDialog(Context context, int theme) {
        super(context, theme);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(Color.WHITE);
        mContent.setPadding(16, 16, 16, 16);
        mEtComment = new EditText(context);
        mEtComment.setMinLines(3);
        mEtComment.setGravity(Gravity.TOP);
        mEtComment.setTextColor(Color.parseColor("#333333"));
        mContent.addView(mEtComment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.RIGHT);
        mBtnCancel = new Button(context);
        mBtnCancel.setText("取消");
        mBtnSend = new Button(context);
        mBtnSend.setText("发送");
        buttons.addView(mBtnCancel);
        buttons.addView(mBtnSend);
        mContent.addView(buttons);
        setContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick(mEtComment.getText().toString());
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
    }

    /** Blank text is not sent. */
    protected void onSendClick(String content) {
        // The check trims the text but the listener gets it as typed: "  " trims to length 0 and
        // is dropped, while " ok " is sent as " ok ".
        if (clickListener != null && content.trim().length() > 0) {
            clickListener.doConfirm(content);
        }
    }

    protected void onCancelClick() {
        if (clickListener != null) {
            clickListener.doCancel();
        } else {
            // With no listener, cancel still closes the dialog.
            dismiss();
        }
    }

    public EditText getmEtComment() {
        return mEtComment;
    }

    public void setEditTextHint(String hint) {
        mEtComment.setHint(hint);
    }

    public void setOnClickListener(CommentDialog.OnClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Builds its views in code, not from a layout: a tip text above a sign-in button and a cancel
 * button, in one vertical column. Each button dismisses the dialog and then calls the matching
 * listener method.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to sign in before sharing: sign in, or cancel.
 */
public class ShareLoginTipDialog extends Dialog {

    public interface OnDialogListener {
        void onLogin();

        void onCancel();
    }

    /**
     * The listener must not be null, since both clicks call it without a check. It is captured
     * here and cannot be replaced later.
     */
    public ShareLoginTipDialog(Context context, final OnDialogListener listener) {
        super(context);
        // Requested before setContentView, which comes later in this constructor, because window
        // features must be set before content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tip = new TextView(context);
        tip.setText("登录后分享");
        root.addView(tip);
        Button login = new Button(context);
        login.setText("登录");
        Button cancel = new Button(context);
        cancel.setText("取消");
        root.addView(login);
        root.addView(cancel);
        setContentView(root);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onLogin();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }
}

/*
 * Builds a titleless dialog in code: a vertical layout with a spinner above a message line.
 * Instances come only from createDialog, and the message stays empty until setMessage is called.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message, shown while the screen waits.
 */
public class WProgressDialog extends Dialog {

    private final TextView messageView;

    private WProgressDialog(Context context) {
        super(context);
        // The title feature is dropped before setContentView, the order Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp in pixels, truncated: at density 1.5 this is 24, at 2.75 it is 44.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        setContentView(layout);
    }

    public static WProgressDialog createDialog(Context context) {
        return new WProgressDialog(context);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}

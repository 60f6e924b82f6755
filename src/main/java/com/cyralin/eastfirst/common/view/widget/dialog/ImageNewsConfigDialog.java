/*
 * Builds a two-button menu dialog in code, with a feedback button above a cancel button. Both
 * report to one listener held by the Builder. Neither button closes the dialog, so the listener
 * must dismiss it if needed; without a listener, both clicks do nothing. Each create call returns
 * a new dialog.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The album's "more" dialog: report an error in the album, or cancel.
 */
public class ImageNewsConfigDialog extends Dialog {

    public ImageNewsConfigDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CancelOnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The buttons read the listener when clicked, so it may be set after create(). */
        public void setCancelOnClickListener(CancelOnClickListener listener) {
            this.listener = listener;
        }

        public ImageNewsConfigDialog create() {
            ImageNewsConfigDialog dialog = new ImageNewsConfigDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            Button feedback = new Button(context);
            feedback.setText("反馈错误");
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Builder's field is read at each click, so a later
                    // setCancelOnClickListener also retargets dialogs already created.
                    if (listener != null) {
                        listener.onFeedbackError();
                    }
                }
            });
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Cancel does not dismiss by itself; closing is left to onCancel.
                        listener.onCancel();
                    }
                }
            });
            root.addView(feedback);
            root.addView(cancel);
            dialog.setContentView(root);
            return dialog;
        }

        public interface CancelOnClickListener {
            void onFeedbackError();

            void onCancel();
        }
    }
}

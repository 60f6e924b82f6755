/*
 * Builds a dialog that shows a pushed news item's content, using the dialog_push layout. Both
 * buttons share one click listener, so the listener tells them apart by view id (btn_ok or
 * btn_cancel).
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.fasteastnews.R;

/**
 * Shows a pushed news item with "open" (btn_ok) and "close" (btn_cancel); both go to the listener.
 */
public class PushDialog extends Dialog {

    public PushDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {
        private final Context context;
        private NewsPushInfo pushInfo;
        private View.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPushInfo(NewsPushInfo pushInfo) {
            this.pushInfo = pushInfo;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the builder's current push info and listener; later
         * setter calls do not change dialogs already created.
         */
        public PushDialog create() {
            PushDialog dialog = new PushDialog(context);
            dialog.setContentView(R.layout.dialog_push);
            TextView content = (TextView) dialog.findViewById(R.id.tv_push_content);
            // Missing push info shows empty text.
            content.setText(pushInfo == null ? "" : pushInfo.getContent());
            // Neither button dismisses the dialog here, so closing it is left to the listener.
            dialog.findViewById(R.id.btn_ok).setOnClickListener(listener);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
            return dialog;
        }
    }
}

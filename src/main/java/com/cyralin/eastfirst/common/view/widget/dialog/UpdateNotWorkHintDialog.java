/*
 * Builds the no-network upgrade prompt on the same dialog_upgrade layout as the normal upgrade
 * prompt, with a fixed message instead of one the caller supplies. Each button dismisses the
 * dialog, then calls its listener if one is set on the builder. The builder keeps no reference to
 * a dialog, so create can be called again and again, and every dialog shares the builder's current
 * listeners.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyralin.fasteastnews.R;

/**
 * Asked when an upgrade download starts with no network: download anyway, or not.
 */
public class UpdateNotWorkHintDialog extends Dialog {

    public UpdateNotWorkHintDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Activity activity;
        private ClickCancleButtonListener cancleListener;
        private ClickOkButtonListener okListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Builds a new dialog each call; the listeners set on the builder apply when clicked.
         */
        public UpdateNotWorkHintDialog create() {
            // Local and final, so each pair of click handlers captures its own dialog, and two
            // dialogs from one builder close independently.
            final UpdateNotWorkHintDialog dialog = new UpdateNotWorkHintDialog(activity);
            // Must come before setContentView, because the platform accepts window features only
            // before content is set.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_upgrade);
            ((TextView) dialog.findViewById(R.id.tv_update_title)).setText(R.string.upgrade_title);
            ((TextView) dialog.findViewById(R.id.tv_update_content)).setText(R.string.upgrade_no_network);
            Button cancle = (Button) dialog.findViewById(R.id.btn_update_cancel);
            cancle.setText(R.string.upgrade_later);
            // The listener field is read at click time: a listener set after create still applies,
            // and null leaves only the dismiss.
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancleListener != null) {
                        cancleListener.onClickCancleButton();
                    }
                }
            });
            Button ok = (Button) dialog.findViewById(R.id.btn_update_ok);
            ok.setText(R.string.upgrade_download);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (okListener != null) {
                        okListener.onClickOkButton();
                    }
                }
            });
            return dialog;
        }

        /**
         * A later call replaces the earlier listener for every dialog this builder has made,
         * including ones already shown.
         */
        public void setOkButtonOnClickListener(ClickOkButtonListener listener) {
            this.okListener = listener;
        }

        public void setCancleButtonOnClickListener(ClickCancleButtonListener listener) {
            this.cancleListener = listener;
        }

        public interface ClickCancleButtonListener {
            void onClickCancleButton();
        }

        public interface ClickOkButtonListener {
            void onClickOkButton();
        }
    }
}

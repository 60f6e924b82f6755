/*
 * Builds the upgrade prompt from the dialog_upgrade layout. Builder.create makes the dialog, fills
 * in the title and the given description, and wires both buttons so that each click dismisses the
 * dialog first and then calls the matching listener if one is set. The listeners are read from the
 * builder at click time, so setting them after create still takes effect. setUpdateContentText
 * writes to the dialog made by the last create call, so create has to run first.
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
 * Upgrade prompt: "upgrade now" (installs what is downloaded, else downloads) and "download".
 * Both buttons close the prompt; back closes it too.
 */
public class NormalUpgradeDialog extends Dialog {

    public NormalUpgradeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Activity activity;
        /**
         * Set by create and used by setUpdateContentText; it stays null until create runs.
         */
        private NormalUpgradeDialog dialog;
        private ClickCancleButtonListener cancleListener;
        private ClickOkButtonListener okListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public NormalUpgradeDialog create(String description) {
            dialog = new NormalUpgradeDialog(activity);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_upgrade);
            ((TextView) dialog.findViewById(R.id.tv_update_title)).setText(R.string.upgrade_title);
            setUpdateContentText(description);
            Button cancle = (Button) dialog.findViewById(R.id.btn_update_cancel);
            cancle.setText(R.string.upgrade_now);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes even when no listener is set.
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
         * Needs create to have run, because it looks the text view up in the dialog field. After a
         * second create it writes only to the newest dialog.
         */
        public void setUpdateContentText(String content) {
            ((TextView) dialog.findViewById(R.id.tv_update_content)).setText(content);
        }

        /**
         * Only one listener is kept: a second call replaces the first, and null turns the callback
         * off for every dialog this builder made.
         */
        public void setCancleButtonOnClickListener(ClickCancleButtonListener listener) {
            this.cancleListener = listener;
        }

        public void setOkButtonOnClickListener(ClickOkButtonListener listener) {
            this.okListener = listener;
        }

        public interface ClickCancleButtonListener {
            void onClickCancleButton();
        }

        public interface ClickOkButtonListener {
            void onClickOkButton();
        }
    }
}

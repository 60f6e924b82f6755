/*
 * Builds an upgrade prompt from a layout resource, hiding its cancel button and labelling the
 * remaining button for install. The Builder keeps the dialog it created last. create must run
 * before setUpdateTitleText or setUpdateContentText, which look up views in that dialog. The
 * install button only calls the optional listener and does not close the dialog.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyralin.fasteastnews.R;

/**
 * Install prompt for an upgrade that is already downloaded; one button, installs.
 */
public class ForeceUpgradeDialog extends Dialog {

    public ForeceUpgradeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private ForeceUpgradeDialog dialog;
        private ClickUpdateButtonListener updateListener;

        public Builder(Context context) {
            this.context = context;
        }

        public ForeceUpgradeDialog create(String description) {
            dialog = new ForeceUpgradeDialog(context);
            // The title feature must be requested before setContentView adds content to the
            // window.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_upgrade);
            // Runs after setContentView, since it looks up the content view inside the dialog.
            setUpdateContentText(description);
            dialog.findViewById(R.id.btn_update_cancel).setVisibility(View.GONE);
            Button ok = (Button) dialog.findViewById(R.id.btn_update_ok);
            ok.setText(R.string.upgrade_install);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateListener != null) {
                        updateListener.onClickUpdateButton();
                    }
                }
            });
            return dialog;
        }

        public void setUpdateTitleText(String title) {
            ((TextView) dialog.findViewById(R.id.tv_update_title)).setText(title);
        }

        public void setUpdateContentText(String content) {
            ((TextView) dialog.findViewById(R.id.tv_update_content)).setText(content);
        }

        public void setUpdateButtonOnClickListener(ClickUpdateButtonListener listener) {
            // Read at click time, so it may be set before or after create.
            this.updateListener = listener;
        }

        public interface ClickUpdateButtonListener {
            void onClickUpdateButton();
        }
    }
}

/*
 * Builds a download prompt from a layout resource and a picture address kept in preferences. The
 * Builder collects an optional confirm listener. create then inflates the layout, loads the
 * picture and wires both buttons, returning a new dialog on each call. Both buttons close the
 * dialog, and only confirm also runs the listener.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.fasteastnews.R;

/**
 * Asks whether to download the promoted app (its picture from the pref east_apk_img).
 */
public class EastApkDownDialog extends Dialog {

    public EastApkDownDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {
        private final Context context;
        private View.OnClickListener okListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOkButtonOnClickListener(View.OnClickListener listener) {
            // Read at click time, so setting it after create still takes effect.
            okListener = listener;
            return this;
        }

        public Dialog create() {
            final EastApkDownDialog dialog = new EastApkDownDialog(context);
            dialog.setContentView(R.layout.dialog_east_apk_down);
            ImageView image = (ImageView) dialog.findViewById(R.id.iv_east_apk);
            String picture = PreferenceUtils.getString(context, "east_apk_img", "");
            // An empty preference, which is also the default, leaves the image view as the layout
            // defines it.
            if (picture.length() > 0) {
                ImageLoader.display(context, image, picture);
            }
            dialog.findViewById(R.id.btn_east_apk_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closing.
                    dialog.dismiss();
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                }
            });
            dialog.findViewById(R.id.btn_east_apk_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}

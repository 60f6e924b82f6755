/*
 * Comment dialog with the base layout unchanged; it also declares the listener type that the base
 * setOnClickListener takes.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.content.Context;

/**
 * The plain comment dialog.
 */
public class CommentDialog extends BaseVoiceDialog {

    public CommentDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface OnClickListenerInterface {
        void doConfirm(String content);

        void doCancel();
    }
}

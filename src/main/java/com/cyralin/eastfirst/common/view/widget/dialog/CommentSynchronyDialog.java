/*
 * Adds a check box to the base comment dialog and sends both button hooks to this class's own
 * listener, which also receives the box state.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The comment dialog with a check box that also posts the comment elsewhere (the sync choice is
 * handed to doConfirm as 1 or 0).
 */
public class CommentSynchronyDialog extends BaseVoiceDialog {

    private final CheckBox syncCheckBox;
    private OnClickListenerInterface syncListener;

    public CommentSynchronyDialog(Context context, int theme) {
        super(context, theme);
        syncCheckBox = new CheckBox(context);
        syncCheckBox.setText("同步");
        // Index 1 places the box between the text box and the button row of the base layout.
        mContent.addView(syncCheckBox, 1);
    }

    public void setSyncCheckBoxEnable(boolean enable) {
        syncCheckBox.setEnabled(enable);
        // Disabling also unchecks the box, so a disabled box sends 0.
        if (!enable) {
            syncCheckBox.setChecked(false);
        }
    }

    public void setOnClickListener(OnClickListenerInterface listener) {
        this.syncListener = listener;
    }

    @Override
    protected void onSendClick(String content) {
        // Reads only the listener set through this class's setter; one set through the base setter
        // is not called here.
        if (syncListener != null && content.trim().length() > 0) {
            syncListener.doConfirm(content, syncCheckBox.isChecked() ? 1 : 0);
        }
    }

    @Override
    protected void onCancelClick() {
        if (syncListener != null) {
            syncListener.doCancel();
        } else {
            dismiss();
        }
    }

    public interface OnClickListenerInterface {
        void doConfirm(String content, int selected);

        void doCancel();
    }
}

/*
 * Ties a dialog's lifetime to a request: the constructor shows the dialog at once and hooks its
 * cancel event, and either outcome of the request dismisses it. Subclasses override onDialogCancel
 * to react when the user cancels, and an override of onSuccess or onFailure must call super to
 * keep the dismissal.
 */
package com.cyralin.eastfirst.common.net.http.request;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyralin.eastfirst.common.net.http.HttpCallback;

/**
 * Shows a protecting dialog while the request runs and closes it when the request ends. When
 * the user cancels the dialog, onDialogCancel is told.
 */
public class DialogHttpCallback implements HttpCallback {

    protected Context context;
    private Dialog protectDialog;

    public DialogHttpCallback(Context context, Dialog protectDialog) {
        this.context = context;
        this.protectDialog = protectDialog;
        if (protectDialog != null) {
            protectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancel();
                }
            });
            // The dialog appears as soon as the callback is built, before any request has been
            // sent.
            protectDialog.show();
        }
    }

    /**
     * The cancel listener ignores this return value, and the base version does nothing.
     */
    public boolean onDialogCancel() {
        return false;
    }

    @Override
    public void onSuccess(Object result) {
        dismiss();
    }

    @Override
    public void onFailure(int code) {
        dismiss();
    }

    private void dismiss() {
        // The isShowing check stops an already cancelled or dismissed dialog from being dismissed
        // a second time.
        if (protectDialog != null && protectDialog.isShowing()) {
            protectDialog.dismiss();
        }
    }
}

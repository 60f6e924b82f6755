/*
 * Shows a bare spinner as a titleless dialog made through createDialog, with a transparent window
 * background so only the spinner is visible.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner alone on a clear window, shown while the screen waits.
 */
public class WProgressDialogWithNoBg extends Dialog {

    private WProgressDialogWithNoBg(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            // Without this drawable, the themed window background would frame the spinner.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static WProgressDialogWithNoBg createDialog(Context context) {
        return new WProgressDialogWithNoBg(context);
    }
}

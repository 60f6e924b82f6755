/*
 * Reads screen width and status bar height in pixels, and hides the soft keyboard.
 */
package com.cyralin.common.utils.display;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen sizes and the soft keyboard.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks the height up in the system's dimen resources; 0 when the system defines no such
        // resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Nothing is hidden when no view has focus, since the focused view's window token
        // identifies the window to close the keyboard for.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}

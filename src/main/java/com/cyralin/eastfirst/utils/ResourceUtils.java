/*
 * Hands each call straight to AppUtils, so the context, strings, colors, dp-to-pixel conversion
 * and toasts all come from the application context it holds. setStatusBar, setupWindow and
 * applyActivityStyle make the identical initStatusBar call, so they are interchangeable.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Resources of the application context, toasts and the window style of a screen.
 */
public class ResourceUtils {

    public static Context getContext() {
        return AppUtils.getContext();
    }

    public static String getString(int resId) {
        return AppUtils.getString(resId);
    }

    public static int getColor(int resId) {
        return AppUtils.getColor(resId);
    }

    /**
     * Any rounding of the pixel value happens inside AppUtils.dip2px.
     */
    public static int dp2px(float dp) {
        return AppUtils.dip2px(dp);
    }

    public static void showToast(String text) {
        AppUtils.showToast(text);
    }

    public static void setStatusBar(Activity activity) {
        AppUtils.initStatusBar(activity);
    }

    public static void setupWindow(Activity activity) {
        AppUtils.initStatusBar(activity);
    }

    public static void applyActivityStyle(Activity activity) {
        AppUtils.initStatusBar(activity);
    }
}

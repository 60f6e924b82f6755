package com.cyralin.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {

    /**
     * Brand, model and screen size of this device, joined by underscores.
     */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Build.BRAND + "_" + Build.MODEL + "_" + metrics.widthPixels + "*" + metrics.heightPixels;
    }
}

/*
 * Reads the channel entry from the manifest meta-data, returning null when the entry or bundle is
 * missing or the lookup fails, where AppInfo.getChannel returns "".
 */
package com.cyralin.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel (ad code) the build was published under: manifest meta-data UMENG_CHANNEL.
 */
public class ChannelUtils {

    public static String getAdcode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("UMENG_CHANNEL");
                // String.valueOf also handles a channel the manifest stores as a number.
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

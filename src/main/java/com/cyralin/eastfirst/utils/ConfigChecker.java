package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;

/**
 * Answers about the stored configuration: the channel (qid), the version, whether the app runs
 * for the first time, the self-update switch and the east apk promotion.
 */
public class ConfigChecker {

    private static boolean firstOpen;

    /** Set at start: true on the first run after install. */
    public static void setFirstOpen(boolean first) {
        firstOpen = first;
    }

    /** Leftover download files are cleaned on the first run. */
    public static boolean shouldClean() {
        return firstOpen;
    }

    /** The channel id: the stored "app_qid", else the one of this build. */
    public static String getQid(Context context) {
        String qid = PreferenceUtils.getString(context, "app_qid", null);
        if (qid == null || qid.length() == 0) {
            qid = BaseApplication.mQID;
        }
        return qid;
    }

    public static String getVersion(Context context) {
        return AppInfo.getVersionName(context);
    }

    /** A build for a store that forbids self-update sets the meta-data UPDATE_BLOCKED. */
    public static boolean isUpdateBlocked(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("UPDATE_BLOCKED", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The east apk config has been fetched and stored (MainPresenter). */
    public static boolean isEastConfigValid(Context context) {
        return PreferenceUtils.getString(context, "east_apk_url", "").length() > 0;
    }

    /** The stored config turns the east apk promotion on. */
    public static boolean isEastApkEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "east_is_open", false) && isEastConfigValid(context);
    }
}

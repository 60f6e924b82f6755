/*
 * Collects the device and app facts used in stats and request parameters, each read through the
 * application context that AppUtils holds and handed on from AppInfo, ConfigChecker,
 * AccountManager, AppStrings or Build. getChannelId returns getChannel, which is
 * ConfigChecker.getQid, and getUrlFlag returns getUrlParam. getUrlParam is the only method that
 * works on an argument of its own.
 */
package com.cyralin.eastfirst.utils;

import android.os.Build;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.config.AppStrings;

/**
 * Device and app facts for the stats and request parameters, read from the application context.
 */
public class DeviceInfo {

    public static String getDeviceId() {
        return AppInfo.getImei(AppUtils.getContext());
    }

    public static String getChannel() {
        return ConfigChecker.getQid(AppUtils.getContext());
    }

    public static String getChannelId() {
        return getChannel();
    }

    public static String getAppType() {
        return AppStrings.appTypeId;
    }

    public static String getAppVersion() {
        return AppStrings.appVer;
    }

    public static String getAppVersionName() {
        return AppInfo.getVersionName(AppUtils.getContext());
    }

    public static String getOsVersion() {
        return AppInfo.getOsVersion();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getNetworkType() {
        return AppInfo.getNetworkType(AppUtils.getContext());
    }

    public static String getScreenResolution() {
        return AppInfo.getScreen();
    }

    /** Extra fields of a stats line: none. */
    public static String getExtraInfo() {
        // This is the four-letter text "null", not a null reference, so that text is what lands in
        // a stats line.
        return "null";
    }

    public static boolean hasAccountId() {
        return AccountManager.getInstance(AppUtils.getContext()).isLoggedIn();
    }

    public static String getAccountId() {
        return AccountManager.getInstance(AppUtils.getContext()).getAccid();
    }

    /** The id of a page in its url: the last path segment without its extension. */
    public static String getUrlParam(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // end starts at the full length and shrinks to the earliest '?' or '#', so the query and
        // the fragment are both cut off, whichever comes first.
        int end = path.length();
        for (char c : new char[]{'?', '#'}) {
            int i = path.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        path = path.substring(0, end);
        // With no slash, lastIndexOf gives -1 and the whole string is kept; a trailing slash gives
        // an empty result.
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot > 0 ? last.substring(0, dot) : last;
    }

    public static String getUrlFlag(String url) {
        return getUrlParam(url);
    }
}

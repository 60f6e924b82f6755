/*
 * Reads meta-data values and the label and icon of the running app's own package through
 * PackageManager. Each getter does its own lookup, and only getChannelLabel caches its result, in
 * a static field. setNeedShow keys a boolean preference by the binding channel, so it writes
 * nothing when that meta-data is missing.
 */
package com.cyralin.eastfirst.business.bindingapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;

/**
 * apk渠道工具类，读取apk中的渠道信息
 */

public class ApkMetaUtils {

    /**
     * 获取渠道信息
     *
     * @return 渠道id
     */

    public static String getBindingChannel(Context context) {
        // Returns null when the lookup fails, when the bundle is missing or when the key is
        // absent.
        String channel = null;
        ApplicationInfo info = null;

        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info.metaData != null) {
                channel = info.metaData.getString("bindingInstallChannel");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getDownloadUrl(Context context) {
        // The empty default stays only when the meta-data bundle is null or the lookup throws. A
        // bundle without the key makes getString return null, so callers may get null as well as
        // "". The three getters below follow the same pattern.
        String downloadUrl = "";
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info.metaData != null) {
                downloadUrl = info.metaData.getString("downloadUrl");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    public static String getDownloadAppDesc(Context context) {
        String downloadAppDesc = "";
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info.metaData != null) {
                downloadAppDesc = info.metaData.getString("downloadAppDesc");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return downloadAppDesc;
    }

    public static String getDownloadCount(Context context) {
        String downloadCount = "";
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info.metaData != null) {
                downloadCount = info.metaData.getString("downloadCount");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return downloadCount;
    }

    public static String getDownloadFileSize(Context context) {
        String downloadFileSize = "";
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info.metaData != null) {
                downloadFileSize = info.metaData.getString("downloadFileSize");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return downloadFileSize;
    }

    public static String getAppLabel(Context context) {
        String appLabel = "";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            // getApplicationLabel returns a CharSequence, which is cast to String here.
            appLabel = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appLabel;
    }

    public static Drawable getAppIcon(Context context) {
        // Stays null if the lookup fails, so callers must check for null, as the download activity
        // does before setting the icon.
        Drawable appIconDrawable = null;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            String pkgName = context.getPackageName();
            Logger.debug("binding_tag", "getApkIcon packageName = " + pkgName);
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            appIconDrawable = pm.getApplicationIcon(ai);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appIconDrawable;
    }

    public static void setNeedShow(Context context, boolean needShow) {
        String channel = ApkMetaUtils.getBindingChannel(context);
        if (channel != null) {
            // For example, channel "abc" writes the key "cache_name_bindingapk_need_showabc". A
            // null channel skips the write entirely.
            PreferenceUtils.putBoolean(context, "cache_name_bindingapk_need_show" + channel, needShow);
        }
    }

    /**
     * 获取渠道标识信息
     *
     * @return 渠道标识字符串
     */
    static String cachedChannelLabel;

    /**
     * The value is kept once it is non-null, and a missing label is stored as "". If
     * getApplicationInfo throws, the field stays null, this call returns null, and the next call
     * tries the lookup again.
     */
    public static String getChannelLabel(Context context) {
        if (cachedChannelLabel != null) {
            return cachedChannelLabel;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                cachedChannelLabel = info.metaData.getString("CHANNEL_LABEL");
            }
            Logger.info("CHANNEL_LABEL ====" + cachedChannelLabel);
            // Storing "" instead of null makes the early return above skip the lookup on later
            // calls.
            if (cachedChannelLabel == null) {
                cachedChannelLabel = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("NameNotFoundException ====" + e.toString());
            e.printStackTrace();
        }

        return cachedChannelLabel;
    }

}

/*
 * Answers questions about the device and the installed package: version, device ids, network,
 * manifest meta-data, screen, and installed packages. It also starts other apps or an APK install,
 * URL-encodes text and computes MD5 hashes. Most lookups that can fail return "" instead of
 * throwing, so callers can join the results into request parameters without checks, while the hash
 * methods return null on failure. The class keeps no state; it reads the system, the package
 * manager and one preference.
 */
package com.cyralin.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the device and the installed app, and small helpers on them.
 */
public class AppInfo {

    /**
     * Fallback for getImei when the Android id is empty, so the device id is never an empty
     * string.
     */
    private static final String DEFAULT_DEVICE_ID = "000000000000000";

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName() {
        // Uses the application context, so it can be called where no context is at hand.
        return getVersionName(BaseApplication.getContext());
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none; "" keeps the result usable in
            // string joins.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A stable id of this device (the phone id is not readable on current systems). */
    public static String getImei(Context context) {
        // getImei and its alias getDeviceId both answer with the Android id.
        String id = getAndroidId(context);
        return id.length() == 0 ? DEFAULT_DEVICE_ID : id;
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    public static String getMac(Context context) {
        try {
            // Asks the application context for the Wi-Fi service; any failure while reading the
            // address gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike NetworkUtils.getNetworkType, which returns "" when offline, this method reports
        // "none" for no network or a network that is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The channel the app was published under (manifest meta-data UMENG_CHANNEL). */
    public static String getChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getChannelLabel(Context context) {
        return getMetaData(context, "CHANNEL_LABEL");
    }

    /** The key the channel list is cached under. */
    public static String getChannelCacheKey(Context context) {
        // For a package "a.b" the key is "a.b_channels".
        return getKeyPrefix(context) + "_channels";
    }

    /** Prefix of the per-app keys. */
    public static String getKeyPrefix(Context context) {
        return context.getPackageName();
    }

    /**
     * Looks a name up in the application's manifest meta-data; a missing bundle, a missing name or
     * a lookup failure all give "".
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(name);
            // String.valueOf also covers values the manifest stores as numbers, so an Integer 1001
            // comes back as "1001".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    /** Maker and model of the device. */
    public static String getUinfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** "pad" or "phone". */
    public static String getType(Context context) {
        // Masks out the screen size bits; large and xlarge both count as "pad".
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /** "widthxheight" in pixels. */
    public static String getScreen() {
        // Reads the system resources, so it needs no context.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Push is off when the user turned the "notify_toggle" setting off. */
    public static boolean isPushDisabled(Context context) {
        // The default of true means a missing setting leaves push enabled.
        return !PreferenceUtils.getBoolean(context, "notify_toggle", true);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name answers false without asking the package manager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the lite edition of this app is installed. */
    public static boolean isLiteAppInstalled(Context context) {
        // For a package "a.b" this checks whether "a.b.lite" is installed.
        return isAppInstalled(context, context.getPackageName() + ".lite");
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Nothing happens when the package has no launch intent.
        if (intent != null) {
            // NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = installIntent(path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApk(Activity activity, String path, int requestCode) {
        // The outcome returns to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(installIntent(path), requestCode);
    }

    private static Intent installIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        return intent;
    }

    /** Whether the day "yy-MM-dd" is today. */
    public static boolean isToday(Context context, String day) {
        // Compares text exactly, so day must use the same two-digit, zero-padded form; today is
        // taken from the device clock in its default time zone.
        return new SimpleDateFormat("yy-MM-dd", Locale.US).format(new Date()).equals(day);
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Returns the text unchanged if the charset is not supported.
            return text;
        }
    }

    /** The local file name of a download: the md5 of its url. Every caller gets the same name. */
    public static String toFileName(String url) {
        // toHash and getFileNameFromUrl forward here; a null url gives a null name.
        return md5(url);
    }

    public static String toHash(String url) {
        return toFileName(url);
    }

    public static String getFileNameFromUrl(String url) {
        return toFileName(url);
    }

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 bytes and returns 32 lowercase hex digits, or null on any failure.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String fileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Feeds the file to the digest in 8 KB chunks, so large files are never held in
                // memory whole.
                while ((n = in.read(buf)) > 0) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return hex(digest.digest());
        } catch (Exception e) {
            // A missing or unreadable file gives null.
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking makes each byte 0 to 255, so it always prints two digits; -1 becomes 255 and
            // prints "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

/*
 * Checks whether a path holds an APK that the package manager can parse, reads its versionName,
 * and starts the system installer on it. The first two checks share archiveInfo, so a null path, a
 * missing file and a parse failure all give invalid or a null version. isConnected only forwards
 * to NetworkHelper.
 */
package com.cyralin.common.utils.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

/**
 * Reading and installing downloaded APK archives.
 */
public class ApkUtils {

    public static boolean isValidApk(Context context, String path) {
        return archiveInfo(context, path) != null;
    }

    public static String getApkVersion(Context context, String path) {
        PackageInfo info = archiveInfo(context, path);
        return info == null ? null : info.versionName;
    }

    private static PackageInfo archiveInfo(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            // getPackageArchiveInfo returns null for a file it cannot parse, and any exception is
            // turned into null as well.
            return context.getPackageManager().getPackageArchiveInfo(path, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void installApk(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            // A missing file returns quietly, so the caller gets no sign that nothing was started.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isConnected(Context context) {
        return NetworkHelper.isNetworkAvailable(context);
    }
}

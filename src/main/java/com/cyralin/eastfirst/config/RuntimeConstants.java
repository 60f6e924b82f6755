/*
 * Reads the package name, version name and version code once from the package manager into static
 * fields, which other code reads after init has run.
 */
package com.cyralin.eastfirst.config;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Values of the running installation, read once at start.
 */
public class RuntimeConstants {

    public static String packageName;
    public static String versionName;
    public static int versionCode;

    public static void init(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

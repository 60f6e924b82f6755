/*
 * Holds third-party sharing keys as static strings that stay empty until load copies them from
 * string resources, so load must run before any field is read.
 */
package com.cyralin.eastfirst.config;

import android.content.Context;
import android.content.res.Resources;

import com.cyralin.fasteastnews.R;

public class ShareAppKeys {
    public static String sinaAppKey = "";
    public static String sinaRedirectUrl = "";
    public static String wxAppId = "";
    public static String wxAppSecret = "";
    public static String qqAppId = "";

    public static void load(Context context){
        // Only resources are read, and a repeated call simply overwrites the fields.
        Resources resources = context.getResources();

        sinaAppKey = resources.getString(R.string.sina_app_key);
        sinaRedirectUrl = resources.getString(R.string.sina_redirect_url);
        wxAppId = resources.getString(R.string.wx_app_id);
        wxAppSecret = resources.getString(R.string.wx_app_secret);
        qqAppId = resources.getString(R.string.qq_app_id);
    }
}

package com.cyralin.eastfirst.utils;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;

/**
 * Keeps the share address of the page now shown, for the share dialog and its reports.
 */
public class ShareUrlUtils {

    public static void prepareUrl(Context context, String url) {
        PreferenceUtils.putString(context, "share_url", url == null ? "" : url);
    }
}

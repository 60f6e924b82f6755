/*
 * Decides whether to show the guide by comparing the version code last recorded in preferences
 * with the running one. It records the current code whenever it answers yes.
 */
package com.cyralin.eastfirst.helper;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.config.RuntimeConstants;

/**
 * The guide pages are shown once for each installed version.
 */
public class GuideHelper {

    private static GuideHelper instance;
    private final Context context;

    private GuideHelper(Context context) {
        this.context = context;
    }

    public static synchronized GuideHelper getInstance(Context context) {
        // Bound to the running application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GuideHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean shouldShowGuide() {
        // The default of -1 never matches a real version code, so a fresh install shows the guide.
        // versionCode is 0 until RuntimeConstants.init has run.
        int shownFor = PreferenceUtils.getInt(context, "guide_shown_version", -1);
        if (shownFor == RuntimeConstants.versionCode) {
            return false;
        }
        // Two calls in a row return true and then false, because the first call stores the
        // version.
        PreferenceUtils.putInt(context, "guide_shown_version", RuntimeConstants.versionCode);
        return true;
    }
}

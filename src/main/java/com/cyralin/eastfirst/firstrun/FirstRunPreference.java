/*
 * Stores two on/off flags, share and save-config, in SharedPrefs. Each key is AppInfo.getKeyPrefix
 * plus a fixed suffix. getInstance keeps one lazily created instance tied to the application
 * context.
 */
package com.cyralin.eastfirst.firstrun;

import android.content.Context;

import com.cyralin.common.base.PreferenceBase;
import com.cyralin.common.utils.AppInfo;

public class FirstRunPreference extends PreferenceBase {

    private Context context;
    private static FirstRunPreference instance;

    public FirstRunPreference(Context context) {
        super(context);
        this.context = context;
        preferenceName = "FirstRunPreference";
    }

    public static FirstRunPreference getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the cached instance does not hold an
            // Activity.
            instance = new FirstRunPreference(context.getApplicationContext());
        }
        return instance;
    }

    public SharedPrefs getSharedPrefs() {
        return SharedPrefs.getInstance(context);
    }

    private String getShareKey() {
        return AppInfo.getKeyPrefix(context) + "_ShareKey";
    }

    public boolean isShareEnabled() {
        String key = getShareKey();
        // true is passed as the default, so sharing reads as on until setShareEnabled(false) is
        // stored.
        return getSharedPrefs().getBoolean(key, true);
    }

    public void setShareEnabled(boolean enabled) {
        String key = getShareKey();
        getSharedPrefs().put(key, Boolean.valueOf(enabled));
    }

    private String getSaveConfigKey() {
        return AppInfo.getKeyPrefix(context) + "_SaveConfig";
    }

    public boolean isSaveConfigEnabled() {
        String key = getSaveConfigKey();
        // Reads through SharedPrefs.getInstance directly, which is the same object getSharedPrefs
        // returns. Unlike the share flag, the default passed here is false.
        return SharedPrefs.getInstance(context).getBoolean(key, false);
    }

    public void setSaveConfigEnabled(boolean enabled) {
        String key = getSaveConfigKey();
        getSharedPrefs().put(key, Boolean.valueOf(enabled));
    }

}

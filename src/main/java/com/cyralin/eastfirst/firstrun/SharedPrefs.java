/*
 * Wraps the common preference utilities around one application context held in a lazily built
 * singleton. Reads take a default value, and writes choose the typed store from the runtime type
 * of the value.
 */
package com.cyralin.eastfirst.firstrun;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;

/**
 * The app's one preference store, as FirstRunPreference uses it.
 */
public class SharedPrefs {

    private static SharedPrefs instance;
    private final Context context;

    private SharedPrefs(Context context) {
        this.context = context;
    }

    /**
     * The instance is rebuilt whenever the caller's application context differs from the one held.
     * The method is synchronized so that two threads cannot each build an instance at once.
     */
    public static synchronized SharedPrefs getInstance(Context context) {
        // Bound to the running application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharedPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return PreferenceUtils.getBoolean(context, key, defValue);
    }

    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceUtils.putBoolean(context, key, (Boolean) value);
        } else if (value instanceof Integer) {
            PreferenceUtils.putInt(context, key, (Integer) value);
        } else if (value instanceof Long) {
            PreferenceUtils.putLong(context, key, (Long) value);
        } else {
            // Any other type is stored as its string form, so a Float 1.5f becomes "1.5". A null
            // value is passed on as a null string.
            PreferenceUtils.putString(context, key, value == null ? null : value.toString());
        }
    }
}

package com.cyralin.common.util.storage;

import android.content.Context;

/**
 * Small values kept in their own preferences file, apart from the app settings.
 */
public class SpCacheUtils {

    private static final String FILE_NAME = "sp_cache";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}

/*
 * Reads and writes settings in one private SharedPreferences file. Each getter takes the raw
 * stored value from getAll() and converts it by its runtime type instead of calling the typed
 * getter, so a value stored with another type is converted or falls back to the default rather
 * than throwing ClassCastException. The get and put overloads only choose the typed method by
 * argument type. Every write goes through commit, which blocks the caller until the file is
 * written.
 */
package com.cyralin.common.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, all kept in one SharedPreferences file. A number written as an
 * int can be read as a long and the other way round.
 */
public class PreferenceUtils {

    public static final String FILE_NAME = "east_preferences";

    private static SharedPreferences prefs(Context context) {
        // Before the Application is attached (attachBaseContext) only the base context is there.
        Context app = context.getApplicationContext();
        // When getApplicationContext() returns null, the given context opens the same file by name
        // in MODE_PRIVATE.
        return (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static Object raw(Context context, String key) {
        // getAll() builds a map of every entry just to read one key; a missing key yields null,
        // which each getter turns into its default.
        return prefs(context).getAll().get(key);
    }

    public static String getString(Context context, String key, String defValue) {
        Object value = raw(context, key);
        // Any stored type becomes text, e.g. an int 5 reads as "5"; only a missing key gives
        // defValue.
        return value == null ? defValue : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = raw(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the string "true", in any case, gives true; any other string such as "1" gives
        // false, not defValue.
        return value instanceof String ? Boolean.parseBoolean((String) value) : defValue;
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = raw(context, key);
        if (value instanceof Number) {
            // Narrowing can change the value: a stored float 2.7 reads as 2, and a long 4294967297
            // reads as 1.
            return ((Number) value).intValue();
        }
        try {
            // A string that does not parse, such as "12a", reaches the catch and gives defValue.
            return value instanceof String ? Integer.parseInt((String) value) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        Object value = raw(context, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value instanceof String ? Long.parseLong((String) value) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static void putString(Context context, String key, String value) {
        // The boolean that commit returns is dropped, so a failed write goes unnoticed by the
        // caller.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * The overload is chosen at compile time by defValue's type: get(ctx, key, 5L) goes to
     * getLong, while get(ctx, key, 5) goes to getInt.
     */
    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, long value) {
        putLong(context, key, value);
    }
}

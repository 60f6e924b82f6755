/*
 * Reads and writes app settings in two separate SharedPreferences files. The singleton's int and
 * boolean methods use "eastnews", while the static string methods use "config", so a key written
 * through one set is not seen through the other.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyralin.eastfirst.BaseApplication;

public class PreferenceUtil {

    /**
     * Built when the class is first used, so BaseApplication.getContext() must already return a
     * context by then.
     */
    private static PreferenceUtil instance = new PreferenceUtil();
    private SharedPreferences preferences;

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, Boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously, and its boolean result is ignored here.
        editor.commit();
    }
    private PreferenceUtil() {
        preferences = BaseApplication.getContext().getSharedPreferences("eastnews", Context.MODE_PRIVATE);
    }
    public static PreferenceUtil getInstance() {
        return instance;
    }

    /**
     * 添加字符串
     */
    public static void putString(Context c, String key, String value) {
        SharedPreferences preferences = c.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取字符串
     *
     * @return 默认为空字符串
     */
    public static String getString(Context c, String key) {
        SharedPreferences preferences = c.getSharedPreferences("config", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}

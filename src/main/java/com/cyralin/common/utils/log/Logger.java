/*
 * Static methods write at debug, info, verbose or error level under the shared tag or a given one;
 * e() is the one instance method, reached through get(). log and debug write the same debug lines.
 */
package com.cyralin.common.utils.log;

import android.util.Log;

/**
 * The app's log lines, written to logcat under one tag unless a tag is given.
 */
public class Logger {

    private static final String TAG = "eastfirst";
    private static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    public void e(String msg) {
        // String.valueOf turns a null message into the text "null", so every method logs it
        // instead of failing.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Logs at verbose, the lowest level.
     */
    public static void print(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

package com.cyralin.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyralin.eastfirst.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs off or on the main thread, and tells whether the app is in the foreground.
 */
public class ForegroundChecker {

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the job on the background thread. */
    public static void execute(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /** Runs the job on the background thread. */
    public static void post(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /** Runs the job on the main thread after the delay. */
    public static void runDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /** True while one of the app's screens is resumed. */
    public static boolean isAppOnForeground(Context context) {
        return BaseApplication.isAppOnForeground();
    }
}

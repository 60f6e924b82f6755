/*
 * Static holders written at start-up and read from anywhere, with no synchronisation. Until init
 * runs, context is null and initState is 0. The main handler, thread id and thread are written
 * only through their setters.
 */
package com.cyralin.eastfirst;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Process-wide configuration filled at start by BaseApplicationLike.
 */
public class AppConfig {

    public static Context context;
    /** 1 once BaseApplicationLike has finished its start-up. */
    public static int initState = 0;
    public static Activity currentActivity;

    private static Handler mainHandler;
    private static int mainThreadId;
    private static Thread mainThread;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public static void setMainThreadId(int id) {
        mainThreadId = id;
    }

    public static void setMainThread(Thread thread) {
        mainThread = thread;
    }
}

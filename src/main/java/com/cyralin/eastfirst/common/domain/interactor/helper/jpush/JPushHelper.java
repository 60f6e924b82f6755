/*
 * Keeps one helper per application context, making a new one when a different application context
 * is passed, and starts or stops JPush through it; startJpush both initialises the SDK and resumes
 * push, so it also undoes an earlier stopJPush.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts and stops JPush for the app.
 */
public class JPushHelper {

    private static JPushHelper instance;
    private final Context context;

    private JPushHelper(Context context) {
        this.context = context;
    }

    public static synchronized JPushHelper getInstance(Context context) {
        // Bound to the running application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new JPushHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void startJpush() {
        JPushInterface.init(context);
        JPushInterface.resumePush(context);
    }

    public void stopJPush() {
        JPushInterface.stopPush(context);
    }
}

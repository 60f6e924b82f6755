/*
 * Eager singleton whose two getters both forward to BaseApplication.getContext(), so both return
 * null until BaseApplication's attachBaseContext has set it.
 */
package com.cyralin.eastfirst;

import android.content.Context;

/**
 * Gives the application context (the same Application as BaseApplication.getContext()).
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return BaseApplication.getContext();
    }

    public Context getAppContext() {
        return BaseApplication.getContext();
    }
}

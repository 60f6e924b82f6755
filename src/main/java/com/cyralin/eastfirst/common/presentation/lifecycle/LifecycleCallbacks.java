/*
 * Three lifecycle hooks, plus an appContext constant read from AppContext once per interface
 * initialization.
 */
package com.cyralin.eastfirst.common.presentation.lifecycle;

import android.content.Context;

import com.cyralin.eastfirst.AppContext;

public interface LifecycleCallbacks {
    Context appContext = AppContext.getInstance().getContext();

    void onCreate();

    void onResume();

    void onDestroy();
}

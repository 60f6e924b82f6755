package com.cyralin.eastfirst;

import android.app.Application;

import com.cyralin.eastfirst.utils.PushManager;

/**
 * The part of the start that runs only in the app's main process, after BaseApplicationLike has
 * set up the shared state.
 */
public class ApplicationShadow {

    private final Application application;

    public ApplicationShadow(Application application) {
        this.application = application;
    }

    public void onCreate() {
        PushManager.initPushConfig(application);
    }
}

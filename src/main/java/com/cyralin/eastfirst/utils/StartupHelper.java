package com.cyralin.eastfirst.utils;

import android.content.Context;

import com.cyralin.eastfirst.common.domain.interactor.DesktopShortcut;
import com.cyralin.eastfirst.common.domain.interactor.helper.ScreenAdHelper;

/**
 * Work the home screen starts once it is up: the screen-ad settings and the desktop shortcut.
 */
public class StartupHelper {

    private static StartupHelper instance;
    private final Context context;

    private StartupHelper(Context context) {
        this.context = context;
    }

    public static synchronized StartupHelper getInstance(Context context) {
        // Bound to the running application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StartupHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        ScreenAdHelper.getInstance(context).maybeRequestScreenAd(false);
        DesktopShortcut.createDesktopShortcut(context);
    }
}

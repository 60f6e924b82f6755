package com.cyralin.eastfirst.utils;

import com.cyralin.eastfirst.business.notify.schedule.NotificationScheduler;

/**
 * On return to the home screen, the app's notifications are cleared: the user is in the app.
 */
public class ResumeHelper {

    public static void handleResume() {
        NotificationScheduler.getInstance(AppUtils.getContext()).clear();
    }
}

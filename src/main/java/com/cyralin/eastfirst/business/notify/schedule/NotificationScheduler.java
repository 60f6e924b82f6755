/*
 * Keeps one instance per application context and cancels the app's shown notifications on request.
 */
package com.cyralin.eastfirst.business.notify.schedule;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications of the last session; cleared at start.
 */
public class NotificationScheduler {

    private static NotificationScheduler instance;
    private final Context context;

    private NotificationScheduler(Context context) {
        this.context = context;
    }

    public static synchronized NotificationScheduler getInstance(Context context) {
        // Bound to the running application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // The stored context is compared by reference, and a new instance replaces the old one
            // whenever the caller's application context is a different object.
            instance = new NotificationScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancelAll removes every notification this app has posted.
            manager.cancelAll();
        }
    }
}

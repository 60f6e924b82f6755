package com.cyralin.eastfirst.utils;

import android.os.SystemClock;

/**
 * Lets through one tap per short interval, so a quick double tap opens a page once.
 */
public class ClickThrottle {

    private static final long INTERVAL = 800;
    private static long lastClickTime = -INTERVAL;

    public static synchronized boolean canClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isClickAllowed() {
        return canClick();
    }
}

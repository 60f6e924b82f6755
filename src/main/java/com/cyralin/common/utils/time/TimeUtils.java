package com.cyralin.common.utils.time;

import com.cyralin.eastfirst.utils.AppUtils;

import java.util.Locale;

/**
 * Formats durations and times for display.
 */
public class TimeUtils {

    /** A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A time in milliseconds as the time passed since then. */
    public static String formatTime(long millis) {
        return AppUtils.formatTimestamp(millis);
    }
}

package com.cyralin.eastfirst.utils;

/**
 * Keeps the time the process started.
 */
public class StartupUtils {

    public static long startTime;

    public static void init() {
        startTime = System.currentTimeMillis();
    }
}

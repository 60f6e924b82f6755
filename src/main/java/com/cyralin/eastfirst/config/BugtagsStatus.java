package com.cyralin.eastfirst.config;

/**
 * Whether crash reporting started.
 */
public class BugtagsStatus {
    public static boolean enabled = false;
}

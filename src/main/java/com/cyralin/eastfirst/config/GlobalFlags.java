package com.cyralin.eastfirst.config;

/**
 * Feature switches set at start from the app type.
 */
public class GlobalFlags {
    public static boolean mainAppFeatureEnabled = false;
    public static boolean mainAppExtraFeatureEnabled = false;
}

package com.cyralin.eastfirst.config;

/**
 * Fills the fixed data the requests carry.
 */
public class DataInitializer {

    public static void init() {
        ShareDefaults.init();
    }
}

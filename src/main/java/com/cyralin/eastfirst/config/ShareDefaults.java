/*
 * init sets both key/secret pairs to AppStrings.softName and softId; before init runs, all four
 * fields are null.
 */
package com.cyralin.eastfirst.config;

public class ShareDefaults {
    public static String primaryKey, primarySecret, secondaryKey, secondarySecret;

    public static void init() {
        primaryKey = AppStrings.softName;
        primarySecret = AppStrings.softId;
        secondaryKey = AppStrings.softName;
        secondarySecret = AppStrings.softId;
    }
}

/*
 * Treats null like the empty string: isEmpty is true for both, and nullToEmpty turns null into "".
 */
package com.cyralin.common.utils.text;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}

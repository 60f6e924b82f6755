package com.cyralin.common.utils.number;

/**
 * Number parsing that tolerates empty and malformed text.
 */
public class NumberUtils {

    /** Returns 0 for null, "" or text that is no integer. */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package com.cyralin.common.utils.convert;

/**
 * Number parsing that never throws.
 */
public class NumberUtils {

    /**
     * @return the int value of the trimmed text, 0 when it is null or not a number
     */
    public static int toInt(String text) {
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

package com.cyralin.common.utils.text;

import android.text.TextUtils;

public class UrlChecker {

    /**
     * True when the address is empty or is not an http(s) address.
     */
    public static boolean isInvalid(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lower = url.trim().toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }
}

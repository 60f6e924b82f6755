/*
 * Writes debug lines through Logger under the tag eastfirst-net: a start line from init, free
 * text, and a request shown as one url.
 */
package com.cyralin.eastfirst.utils;

import com.cyralin.common.utils.log.Logger;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Debug lines of the request helpers.
 */
public class LogUtils {

    private static final String TAG = "eastfirst-net";

    public static void init() {
        Logger.debug(TAG, "log started");
    }

    public static void debug(String msg) {
        Logger.debug(TAG, msg);
    }

    /** Logs the url with its parameters as a query. */
    public static void logParams(String url, List<NameValuePair> params) {
        // A null url prints as "null". The first pair follows '?' and later ones '&', unescaped,
        // so url "u" with a=1 and b=2 logs "u?a=1&b=2".
        StringBuilder line = new StringBuilder(String.valueOf(url));
        char sep = '?';
        for (NameValuePair pair : params) {
            line.append(sep).append(pair.getName()).append('=').append(pair.getValue());
            sep = '&';
        }
        Logger.debug(TAG, line.toString());
    }
}

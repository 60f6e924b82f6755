/*
 * Writes a report request's url and the toString of its parameter list to the Android debug log
 * under the tag HttpTrace; traceCodeParams only adds a "code" prefix.
 */
package com.cyralin.eastfirst.utils;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Debug trace of report requests.
 */
public class HttpTrace {

    private static final String TAG = "HttpTrace";

    public static void traceCodeParams(String url, List<NameValuePair> params) {
        Log.d(TAG, "code " + url + " " + params);
    }

    public static void traceParams(String url, List<NameValuePair> params) {
        Log.d(TAG, url + " " + params);
    }
}

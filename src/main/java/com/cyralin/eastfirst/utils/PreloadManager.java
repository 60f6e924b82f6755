package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.os.Build;

/**
 * Chooses how article pages are shown: with hardware acceleration where the system WebView draws
 * well with it (Android 4.4 and later, the Chromium WebView), in software before.
 */
public class PreloadManager {

    private static PreloadManager instance;

    private PreloadManager() {
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadManager();
        }
        return instance;
    }

    public boolean isHardwareAccelerated() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

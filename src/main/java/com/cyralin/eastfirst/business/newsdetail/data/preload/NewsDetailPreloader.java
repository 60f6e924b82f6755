package com.cyralin.eastfirst.business.newsdetail.data.preload;

import android.content.Context;

import java.io.File;

/**
 * Keeps the folder where article pages are stored ahead of reading; LocalDataCleaner empties it on
 * a later start.
 */
public class NewsDetailPreloader {

    private static NewsDetailPreloader instance;
    private final Context context;
    private boolean started;

    private NewsDetailPreloader(Context context) {
        this.context = context;
    }

    public static synchronized NewsDetailPreloader getInstance(Context context) {
        // Bound to the running application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NewsDetailPreloader(context.getApplicationContext());
        }
        return instance;
    }

    public static File getPreloadDir(Context context) {
        return new File(context.getCacheDir(), "preload");
    }

    public void start() {
        if (!started) {
            started = true;
            getPreloadDir(context).mkdirs();
        }
    }
}

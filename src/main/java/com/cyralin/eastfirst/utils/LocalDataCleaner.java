/*
 * One shared instance deletes every entry listed in the folder that NewsDetailPreloader gives for
 * the application context.
 */
package com.cyralin.eastfirst.utils;

import com.cyralin.eastfirst.business.newsdetail.data.preload.NewsDetailPreloader;

import java.io.File;

/**
 * Empties the article pages stored ahead by an earlier session.
 */
public class LocalDataCleaner {

    private static final LocalDataCleaner INSTANCE = new LocalDataCleaner();

    public static LocalDataCleaner getInstance() {
        return INSTANCE;
    }

    public void clear() {
        File[] files = NewsDetailPreloader.getPreloadDir(AppUtils.getContext()).listFiles();
        // listFiles gives null for a missing or unreadable folder, and then nothing happens;
        // File.delete removes only empty sub-folders.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

package com.cyralin.eastfirst.business.newsdetail.data.model.manager;

import com.cyralin.common.utils.log.Logger;

/**
 * Times the detail page on screen: from onPageStart to onPageEnd.
 */
public class NewsDetailTracker {

    private static final NewsDetailTracker INSTANCE = new NewsDetailTracker();

    private String url;
    private String page;
    private long startTime;

    public static NewsDetailTracker getInstance() {
        return INSTANCE;
    }

    public void onPageStart(String url, String page, String extra) {
        this.url = url;
        this.page = page;
        this.startTime = System.currentTimeMillis();
    }

    public void onPageEnd() {
        if (startTime > 0) {
            Logger.log("NewsDetailTracker", page + " " + url + " " + (System.currentTimeMillis() - startTime) + "ms");
        }
        startTime = 0;
    }
}

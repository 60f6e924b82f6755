package com.cyralin.eastfirst.config;

import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * Counts page views and page events in the app's stats, stored as click lines ("page@#mine",
 * "mine_show@#1") and uploaded in the click batches.
 */
public class PageReporter {
    public static final String PAGE_MINE = "mine";
    public static final String PAGE_MINE_EVENT = "mine_show";

    public static void pageEnter(String page) {
        StatsReporter.getInstance(AppUtils.getContext()).reportEvent("click", "page@#" + page);
    }

    public static void reportEvent(String event) {
        StatsReporter.getInstance(AppUtils.getContext()).reportEvent("click", event + "@#1");
    }
}

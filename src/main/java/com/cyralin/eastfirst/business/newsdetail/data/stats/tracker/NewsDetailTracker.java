/*
 * Buffers a detail page's tracked events and pages as tab-separated lines, and on flush sends them
 * all in one request to ApiUrls.clickStatUrl. One shared instance is created lazily under the
 * class lock. The event buffer is guarded by the instance lock, because track, trackPage and flush
 * are all synchronized. Events therefore reach the server only when some caller invokes flush.
 */
package com.cyralin.eastfirst.business.newsdetail.data.stats.tracker;

import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Collects a detail page's events (category, action, label) and pages, and sends what it holds
 * to the click statistics address (ApiUrls.clickStatUrl) on flush.
 */
public class NewsDetailTracker {

    private static NewsDetailTracker instance;
    /**
     * One entry per event, each with three tab-separated fields. Every access happens inside a
     * synchronized method.
     */
    private final List<String> events = new ArrayList<>();

    public static synchronized NewsDetailTracker getInstance() {
        if (instance == null) {
            instance = new NewsDetailTracker();
        }
        return instance;
    }

    public synchronized void track(String category, String action, String label) {
        // Example: track("share", "click", "wx") stores "share\ttrack\twx" with the fields in that
        // order, i.e. "share\tclick\twx". A null argument is concatenated as the text "null".
        events.add(category + "\t" + action + "\t" + label);
    }

    public synchronized void trackPage(String page) {
        // The trailing tab leaves an empty third field, so page lines have the same three columns
        // as event lines.
        events.add("page\t" + page + "\t");
    }

    public synchronized void flush() {
        // With nothing buffered, no request is made.
        if (events.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String event : events) {
            sb.append(event).append('\n');
        }
        // The buffer is cleared before the request starts, so events tracked while it runs go into
        // the next flush.
        events.clear();
        Map<String, String> params = new HashMap<>();
        params.put("events", sb.toString());
        // Subscribing on the io scheduler runs the request off the caller's thread, so flush
        // returns without waiting for it.
        ApiServiceFactory.create(ApiService.class).request(ApiUrls.clickStatUrl, params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String s) {
                    }
                });
    }
}

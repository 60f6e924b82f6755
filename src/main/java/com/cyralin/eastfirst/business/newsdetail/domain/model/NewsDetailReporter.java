/*
 * Sends one log request per read detail page to ApiUrls.wapDataUrl. It merges the app's common
 * request parameters with the page's fields, and sends a missing value as an empty string. The
 * request runs on the io scheduler and its response is not read. It also provides UTF-8 URL
 * encoding for titles and builds the query string that marks a shared link.
 */
package com.cyralin.eastfirst.business.newsdetail.domain.model;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParams;
import com.cyralin.eastfirst.config.ApiUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Reports the reading of a detail page to the detail log address (ApiUrls.wapDataUrl).
 */
public class NewsDetailReporter {

    /**
     * report builds its parameters from its own context argument, not from this field.
     */
    private final Context context;

    public NewsDetailReporter(Context context) {
        this.context = context;
    }

    public void report(Context context, String param, String url, String href, String type, String backupUrl,
                       String hotnews, String recommendtype, String ispush, String suptop, int pgnum,
                       String searchwords) {
        // The common parameters are built first and the detail fields are put afterwards, so a
        // detail key with the same name replaces the common value.
        Map<String, String> params = RequestParams.build(context);
        // nonNull sends a null argument as "", never as "null" and never as a missing key.
        params.put("param", nonNull(param));
        params.put("url", nonNull(url));
        params.put("href", nonNull(href));
        params.put("newstype", nonNull(type));
        params.put("backupurl", nonNull(backupUrl));
        params.put("hotnews", nonNull(hotnews));
        params.put("recommendtype", nonNull(recommendtype));
        params.put("ispush", nonNull(ispush));
        params.put("suptop", nonNull(suptop));
        // pgnum is sent as decimal text, e.g. 3 becomes "3".
        params.put("pgnum", String.valueOf(pgnum));
        params.put("searchwords", nonNull(searchwords));
        // The request runs on the io scheduler, so report returns at once.
        ApiServiceFactory.create(ApiService.class).request(ApiUrls.wapDataUrl, params)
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

    /** The title as a url parameter ("" for none). */
    public String encodeTitle(String title) {
        if (title == null) {
            return "";
        }
        try {
            // Spaces become "+" and other unsafe or non-ASCII characters become UTF-8 percent
            // escapes; for example "a b" becomes "a+b".
            return URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch returns the raw title only in
            // theory.
            return title;
        }
    }

    /**
     * @return the query that marks a link shared from the app, e.g. "fr=share&type=toutiao"
     */
    public String buildShareParams(String type) {
        // The type goes through encodeTitle, so a null type gives "fr=share&type=".
        return "fr=share&type=" + encodeTitle(type);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

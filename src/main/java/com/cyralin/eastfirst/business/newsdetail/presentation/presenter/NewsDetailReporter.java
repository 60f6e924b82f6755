package com.cyralin.eastfirst.business.newsdetail.presentation.presenter;

import android.content.Context;
import android.net.Uri;

/**
 * Article page helper: the parameters that mark a shared link.
 */
public class NewsDetailReporter {

    private final Context context;

    public NewsDetailReporter(Context context) {
        this.context = context;
    }

    /**
     * @return the query that marks a link shared from the app, e.g. "fr=share&type=toutiao"
     */
    public String buildShareParams(String type) {
        return "fr=share&type=" + Uri.encode(type == null ? "" : type);
    }
}

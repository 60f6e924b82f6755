/*
 * Keeps a detail page's share content between two calls. shareNews stores the seven values, and
 * showShareDialog later hands them to the NewsFragmentCallback. If showShareDialog runs before
 * shareNews, or after shareNews with nulls, null values are handed on. The callback's argument
 * order differs from shareNews.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.share.helper;

import android.content.Context;

import com.cyralin.eastfirst.common.view.fragemnt.NewsFragmentCallback;

/**
 * Holds what a detail page shares and hands it to the page's share callback.
 */
public class NewsDetailHelper {

    private final Context context;
    private final NewsFragmentCallback callback;
    private String title;
    private String subtitle;
    private String content;
    private String imageUrl;
    private String url;
    private String weixinText;
    private String weiboText;

    public NewsDetailHelper(Context context, NewsFragmentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void shareNews(String title, String subtitle, String content, String imageUrl, String url,
                          String weixinText, String weiboText) {
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
        this.imageUrl = imageUrl;
        this.url = url;
        this.weixinText = weixinText;
        this.weiboText = weiboText;
    }

    public void showShareDialog() {
        // With no callback, nothing happens.
        if (callback != null) {
            // The order differs from shareNews: url goes second and subtitle fifth.
            callback.onShare(title, url, content, imageUrl, subtitle, weixinText, weiboText);
        }
    }
}

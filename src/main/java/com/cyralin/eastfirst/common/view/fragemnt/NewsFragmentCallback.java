package com.cyralin.eastfirst.common.view.fragemnt;

/**
 * Asks the screen to share a news item. The album screen names it onShare, the topic screen
 * shareNews; onShare hands on to shareNews.
 */
public interface NewsFragmentCallback {

    default void onShare(String title, String url, String description, String imageUrl, String subtitle,
                         String weixinText, String weiboText) {
        shareNews(title, description, imageUrl, url, subtitle, weixinText, weiboText);
    }

    default void shareNews(String title, String content, String image, String url, String source,
                           String category, String docid) {
    }
}

/*
 * Starts the news, topic, image, video and ad detail screens, passing each one what it needs in a
 * Bundle. Most entry points fill the same four extras: the TopNewsInfo under "topNewsInfo", the
 * position under "index", the channel under "type" and the source under "from". The video screens
 * add "restart" and "show_comment_dialog", and the ad screen also adds "adNewsEntity". URL-only
 * entry points wrap the URL in a new TopNewsInfo with position "-1" and reuse the full methods,
 * and the article screens choose a hardware-accelerated or non-accelerated activity from
 * PreloadManager.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyralin.eastfirst.business.ad.view.VideoDownloadWebViewActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailNotHardwareActivity;
import com.cyralin.eastfirst.business.newstopic.NewsTopicActivity;
import com.cyralin.eastfirst.business.video.view.activity.VideoDetailActivity;
import com.cyralin.eastfirst.business.video.view.activity.WebViewForVideoActivity;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.fasteastnews.R;

/**
 * 导航工具类
 */
public class NewsNavigator {
    /**
     * Produces the same four extras that the open methods build inline, so the result fits
     * openNewsDetailFromBundle, openImageNews and openVideoDetailFromBundle.
     */
    public static Bundle createBundle(Context context, TopNewsInfo topNewsInfo, String position, String channelName, String from) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putString("index", position);
        bundle.putString("type", channelName);
        bundle.putString("from", from);
        return bundle;
    }

    public static Bundle createPreloadBundle(Context context, String url, String channelName, String from, int preload) {
        TopNewsInfo topNewsInfo = new TopNewsInfo();
        topNewsInfo.setUrl(url);
        topNewsInfo.setPreload(preload);
        // Uses the same "-1" position as the URL-only openers.
        return createBundle(context, topNewsInfo, "-1", channelName, from);
    }

    public static void openNewsDetail(Context context, TopNewsInfo topNewsInfo, String position, String channelName, String from) {
        int isVideo = topNewsInfo.getIsvideo();

        Intent intent;
        // Video items (isvideo 1) always go to the accelerated screen, so isvideo 1 with
        // acceleration off still opens NewsDetailHardwareActivity.
        if (PreloadManager.getInstance(context).isHardwareAccelerated() || isVideo == 1) {
            intent = new Intent(context, NewsDetailHardwareActivity.class);
        } else {
            intent = new Intent(context, NewsDetailNotHardwareActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putString("index", position);
        bundle.putString("type", channelName);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openTopic(Context context, TopNewsInfo topNewsInfo, String position, String channelName, String from) {
        Intent intent = new Intent(context, NewsTopicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putString("index", position);
        bundle.putString("type", channelName);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openImageNews(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewsDetailImageNewsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openImageNewsWithInfo(Context context, TopNewsInfo topNewsInfo, String position, String channelName, String from) {
        Intent intent = new Intent(context, NewsDetailImageNewsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putString("index", position);
        bundle.putString("type", channelName);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openNoop(Context context, TopNewsInfo topNewsInfo, String position, String channelName, String from) {

    }

    public static void openWebVideo(Context context, TopNewsInfo topNewsInfo, String position, String channelName, String from) {
        Intent intent = new Intent(context, WebViewForVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putString("index", position);
        bundle.putString("type", channelName);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);

        // overridePendingTransition exists only on Activity, so a non-activity context opens the
        // screen with the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Takes the channel before the URL, unlike openNewsByUrlPreload. The URL is the only field set
     * on the new TopNewsInfo.
     */
    public static void openNewsByUrl(Context context, String channelName, String url, String from) {
        TopNewsInfo topNewsInfo = new TopNewsInfo();
        topNewsInfo.setUrl(url);
        openNewsDetail(context, topNewsInfo, "-1", channelName, from);
    }

    public static void openWebVideoByUrl(Context context, String channelName, String url, String from) {
        TopNewsInfo topNewsInfo = new TopNewsInfo();
        topNewsInfo.setUrl(url);
        openWebVideo(context, topNewsInfo, "-1", channelName, from);
    }

    public static void openNewsByUrlPreload(Context context, String url, int preload, String channelName, String from) {
        TopNewsInfo topNewsInfo = new TopNewsInfo();
        topNewsInfo.setUrl(url);
        // preload travels inside the "topNewsInfo" extra, not under a key of its own.
        topNewsInfo.setPreload(preload);
        openNewsDetail(context, topNewsInfo, "-1", channelName, from);
    }

    public static void openNewsDetailFromBundle(Context context, Bundle bundle) {
        Intent intent;
        // Unlike openNewsDetail, no isvideo check is made here: only the PreloadManager setting
        // picks the screen.
        if (PreloadManager.getInstance(context).isHardwareAccelerated()) {
            intent = new Intent(context, NewsDetailHardwareActivity.class);
        } else {
            intent = new Intent(context, NewsDetailNotHardwareActivity.class);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void openVideoDetailFromBundle(Context context, Bundle bundle) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        // Writes into the caller's own Bundle, so the caller's copy also holds "restart" true
        // afterwards.
        bundle.putBoolean("restart", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * restart and showCommentDialog are stored under "restart" and "show_comment_dialog" next to
     * the four common extras.
     */
    public static void openVideoDetail(Context context, TopNewsInfo topNewsInfo,boolean restart, String position, String channelName, String from, boolean showCommentDialog) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putString("index", position);
        bundle.putString("type", channelName);
        bundle.putString("from", from);
        bundle.putBoolean("restart",restart);
        bundle.putBoolean("show_comment_dialog", showCommentDialog);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openAdVideoDetail(Context context, TopNewsInfo topNewsInfo,boolean restart, String position, String channelName, String from, boolean showCommentDialog,NewsEntity adNewsEntity) {
        // Carries the same extras as openVideoDetail plus the ad entity, but starts
        // VideoDownloadWebViewActivity instead of the video detail screen.
        Intent intent = new Intent(context, VideoDownloadWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putString("index", position);
        bundle.putString("type", channelName);
        bundle.putString("from", from);
        bundle.putBoolean("restart",restart);
        bundle.putBoolean("show_comment_dialog", showCommentDialog);
        bundle.putSerializable("adNewsEntity", adNewsEntity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}

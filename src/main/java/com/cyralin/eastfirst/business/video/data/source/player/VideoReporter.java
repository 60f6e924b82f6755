/*
 * Builds flat string maps of video play and click fields and posts them to ApiUrls.wapVideoActUrl
 * through the ApiService made by ApiServiceFactory. Both report methods fill a map and hand it to
 * send. send blanks null values and fires the request on the Rx io scheduler without waiting for
 * or reading the reply. One lazily created instance is shared, and getInstance is synchronized so
 * that concurrent first calls still create just one.
 */
package com.cyralin.eastfirst.business.video.data.source.player;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Sends video play and video click logs to the video log address (ApiUrls.wapVideoActUrl).
 */
public class VideoReporter {

    /**
     * Created by the first getInstance call; the Context argument is never stored.
     */
    private static VideoReporter instance;

    private VideoReporter() {
    }

    public static synchronized VideoReporter getInstance(Context context) {
        if (instance == null) {
            instance = new VideoReporter();
        }
        return instance;
    }

    /**
     * Every field is sent as the given string, and action fills "act", so the caller chooses the
     * play event; any null argument goes out as an empty value after send.
     */
    public void reportVideoPlay(String newsType, String channel, String index, String videoUrl, String allTime,
                                String playTime, String pauseCount, String action, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("act", action);
        params.put("newstype", newsType);
        params.put("channel", channel);
        params.put("idx", index);
        params.put("videourl", videoUrl);
        params.put("alltime", allTime);
        params.put("playtime", playTime);
        params.put("pausecount", pauseCount);
        params.put("from", from);
        send(params);
    }

    public void reportNewsClick(NewsEntity newsEntity, String url, String channel, String index, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "click");
        params.put("url", url);
        // A null entity still sends the click, with an empty newstype once send replaces the null.
        params.put("newstype", newsEntity != null ? newsEntity.getType() : null);
        params.put("channel", channel);
        params.put("idx", index);
        params.put("from", from);
        send(params);
    }

    private void send(Map<String, String> params) {
        // Nulls are replaced with empty strings in place through setValue, which HashMap entries
        // allow during iteration, so every key is still sent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        // The request is subscribed on the io scheduler, and the empty subscriber drops both the
        // reply and any error, so the caller never learns the outcome and nothing is retried.
        ApiServiceFactory.create(ApiService.class).request(ApiUrls.wapVideoActUrl, params)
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

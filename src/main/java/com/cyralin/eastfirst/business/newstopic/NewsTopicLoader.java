/*
 * Fetches a topic json as a string on an io thread, parses it with Gson on the main thread, caches
 * the raw json under its url and flattens the sections into one news list for the callback. A url
 * load starts with showLoading and ends with hideLoading plus onTopicLoaded, whether it succeeds,
 * fails to parse or hits an error. destroy cancels the request and drops the callback; after that,
 * every entry point returns without effect.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.content.Context;

import com.cyralin.eastfirst.business.newsdetail.data.model.helper.NewsTopicCache;
import com.cyralin.eastfirst.business.newstopic.bean.NewsTopicInfos;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads a topic from its json address (and keeps the json in NewsTopicCache), or from json already
 * parsed, and hands the news of all its sections, the title and the header image to the screen. A
 * null list tells the screen the load failed.
 */
public class NewsTopicLoader {

    private NewsTopicCallback callback;
    private Subscription subscription;

    public NewsTopicLoader(NewsTopicCallback callback) {
        this.callback = callback;
    }

    public void loadFromUrl(final String jsonUrl) {
        if (callback == null) {
            return;
        }
        callback.showLoading();
        // showLoading comes first so that the hideLoading in fail has a matching call, even when
        // the url is null.
        if (jsonUrl == null) {
            fail();
            return;
        }
        // The cache needs a Context, which is available only when the callback itself is one;
        // otherwise the json is not cached.
        final Context context = callback instanceof Context ? (Context) callback : null;
        subscription = ApiServiceFactory.createStringService(ApiService.class).getByUrl(jsonUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        fail();
                    }

                    @Override
                    public void onNext(String json) {
                        NewsTopicInfos infos = new Gson().fromJson(json, NewsTopicInfos.class);
                        if (infos == null || infos.getList() == null) {
                            fail();
                            return;
                        }
                        // Caching happens only after the json has parsed into a non-null list, so
                        // unusable replies are not stored.
                        if (context != null) {
                            NewsTopicCache.getInstance(context).putTopicJson(jsonUrl, json);
                        }
                        loadFromInfos(infos);
                    }
                });
    }

    private void fail() {
        if (callback != null) {
            callback.hideLoading();
            callback.onTopicLoaded(null, null, null);
        }
    }

    /**
     * Expects infos and its list to be non-null, which loadFromUrl checks before calling. Sections
     * are joined in order, and any section with null data is skipped: sections of 2, null and 3
     * items give 5 news. An empty result is still a non-null list, so the screen does not treat it
     * as a failure.
     */
    public void loadFromInfos(NewsTopicInfos infos) {
        if (callback == null) {
            return;
        }
        List<NewsEntity> news = new ArrayList<>();
        for (NewsTopicInfos.Section section : infos.getList()) {
            if (section.getData() != null) {
                news.addAll(section.getData());
            }
        }
        callback.hideLoading();
        callback.onTopicLoaded(news, infos.getTopic(), infos.getImg());
    }

    public void destroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        callback = null;
    }
}

/*
 * Builds the query map and sends it through the ApiService request on an IO thread, then parses
 * the answer with Gson. The task's background work runs on that same worker thread. Only then does
 * the chain move to the main thread, where the task, subscribed as the observer, gets the result.
 */
package com.cyralin.eastfirst.business.video.data.repository;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One page of a video channel from the video list address (ApiUrls.videoListUrl). The task's
 * background hook sees the page on the worker thread; onNext/onCompleted/onError come on the main
 * thread.
 */
public class VideoListRepository {

    public void loadPage(Context context, final BaseAsyncTask<InformationEntity> task, String type, String pagesize,
                         String startKey, String newsKey, String pgnum) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("pagesize", pagesize);
        // A missing start key or news key is sent as an empty value rather than left out. Type,
        // pagesize and pgnum are sent as given.
        params.put("startkey", startKey == null ? "" : startKey);
        params.put("newkey", newsKey == null ? "" : newsKey);
        params.put("pgnum", pgnum);
        ApiServiceFactory.create(ApiService.class).request(ApiUrls.videoListUrl, params)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, InformationEntity>() {
                    @Override
                    public InformationEntity call(String json) {
                        return new Gson().fromJson(json, InformationEntity.class);
                    }
                })
                .doOnNext(new Action1<InformationEntity>() {
                    @Override
                    public void call(InformationEntity entity) {
                        // Placed before observeOn so that doInBackground runs off the main thread.
                        // A parse or background exception ends the stream in the task's onError,
                        // on the main thread.
                        task.onBackgroundDone(task.doInBackground(entity));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }
}

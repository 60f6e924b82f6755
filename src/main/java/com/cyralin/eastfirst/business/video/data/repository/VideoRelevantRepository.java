/*
 * Sends the type and the video's url to the related-videos address on an IO thread and parses the
 * answer into RelevantVideoInfos with Gson. The task works on the result on that thread before its
 * observer callbacks arrive on the main thread.
 */
package com.cyralin.eastfirst.business.video.data.repository;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.video.data.model.RelevantVideoInfos;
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
 * The videos related to one video, from the more-videos address (ApiUrls.moreVideosUrl).
 */
public class VideoRelevantRepository {

    public void fetchRelevant(String type, String url, final BaseAsyncTask<RelevantVideoInfos> task) {
        Map<String, String> params = new HashMap<>();
        // A null type or url is sent as an empty value, so both keys are always in the query.
        params.put("type", type == null ? "" : type);
        params.put("url", url == null ? "" : url);
        ApiServiceFactory.create(ApiService.class).request(ApiUrls.moreVideosUrl, params)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, RelevantVideoInfos>() {
                    @Override
                    public RelevantVideoInfos call(String json) {
                        return new Gson().fromJson(json, RelevantVideoInfos.class);
                    }
                })
                .doOnNext(new Action1<RelevantVideoInfos>() {
                    @Override
                    public void call(RelevantVideoInfos infos) {
                        // Runs on the worker thread because it comes before observeOn. An
                        // exception here or in parsing reaches the task's onError instead of
                        // onNext.
                        task.onBackgroundDone(task.doInBackground(infos));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }
}

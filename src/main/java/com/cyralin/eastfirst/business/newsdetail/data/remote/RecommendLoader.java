/*
 * Builds one recommendation request address, fetches it as a string on the IO scheduler, then
 * parses it with Gson on the main thread. The result or the failure is reported through Callback.
 */
package com.cyralin.eastfirst.business.newsdetail.data.remote;

import android.content.Context;
import android.net.Uri;

import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;
import com.cyralin.eastfirst.config.AppStrings;
import com.google.gson.Gson;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches the news recommended after an album ({"data":[news...]}); the callback runs on the main
 * thread.
 */
public class RecommendLoader {

    private final Context context;

    public RecommendLoader(Context context) {
        this.context = context;
    }

    public void requestRecommend(String type, String newsUrl, String count, final Callback callback) {
        // type and newsUrl are percent-encoded so their characters cannot break the query; count
        // is appended as given.
        String url = "https://" + AppStrings.urlImagesNews + "/app_pic/recommend?type=" + Uri.encode(type)
                + "&url=" + Uri.encode(newsUrl) + "&num=" + count;
        ApiServiceFactory.createStringService(ApiService.class).getByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    // Nothing to do on completion, since the single response has already gone to
                    // onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors arrive here. A parse failure thrown in onNext is also
                        // routed to onError by RxJava's wrapping subscriber, so onFailed covers
                        // it.
                        callback.onFailed();
                    }

                    @Override
                    public void onNext(String json) {
                        callback.onLoaded(new Gson().fromJson(json, ImageNewsBean.class));
                    }
                });
    }

    public interface Callback {
        void onLoaded(ImageNewsBean bean);

        void onFailed();
    }
}

/*
 * Fetches one album's picture list and parses its "data" array into ImageNewsBean objects,
 * reporting through the single Callback set with setCallback. The request is built from
 * AppStrings.urlImagesNews and the encoded news url. It runs on an io thread and the answer is
 * delivered on the main thread. The callback is read at delivery time, so setting it after load
 * still works, and with none set the outcome is dropped.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.net.Uri;

import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;
import com.cyralin.eastfirst.config.AppStrings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the pictures of one album ({"data":[{imageUrl, text, ...}]}); the callback runs on the
 * main thread.
 */
public class ImageNewsLoader {

    private final Context context;
    private Callback callback;

    public ImageNewsLoader(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void load(String newsUrl) {
        // Uri.encode escapes characters such as ?, = and &, so the news url stays a single query
        // value; for example "a?b=c" becomes "a%3Fb%3Dc".
        String url = "https://" + AppStrings.urlImagesNews + "/app_pic/picdetail?url=" + Uri.encode(newsUrl);
        ApiServiceFactory.createStringService(ApiService.class).getByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onNext(String json) {
                        // If the answer is not valid JSON, the exception thrown here is routed by
                        // RxJava to onError, so the caller sees onFailed. If "data" is missing,
                        // Gson returns null and onLoaded receives null.
                        JsonObject answer = new Gson().fromJson(json, JsonObject.class);
                        ArrayList<ImageNewsBean> beans = new Gson().fromJson(answer.get("data"),
                                new TypeToken<ArrayList<ImageNewsBean>>() { }.getType());
                        if (callback != null) {
                            callback.onLoaded(beans);
                        }
                    }
                });
    }

    /**
     * Both methods are called on the main thread, and exactly one of them is called per load,
     * unless onLoaded itself throws.
     */
    public interface Callback {
        void onLoaded(ArrayList<ImageNewsBean> beans);

        void onFailed();
    }
}

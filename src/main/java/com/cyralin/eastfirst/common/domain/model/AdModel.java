/*
 * Talks to the app's ad server through the shared ApiService: one method fetches the ads of a page
 * slot as an RxJava stream, the other posts a show or click log with Retrofit. Optional text
 * parameters are left out when null, through put.
 */
package com.cyralin.eastfirst.common.domain.model;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The app's ad server: asks for the ads of a page slot, and reports an ad's show or click.
 */
public class AdModel {
    private final Context context;

    public AdModel(Context context) {
        // Falls back to the given context only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Loads the ads of one slot. The task's doInBackground sees the answer off the main thread,
     * then onNext / onCompleted (or onError) run on the main thread.
     */
    public void getAdFromServer(String from, String newstype, String frUrl, String pgnum, String adType, int slot,
                                final BaseAsyncTask<? super InformationEntity> task) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", from);
        put(params, "newstype", newstype);
        put(params, "fr_url", frUrl);
        put(params, "pgnum", pgnum);
        put(params, "adtype", adType);
        // slot is an int and always sent, for example 3 as "3"; the device id is likewise added
        // unconditionally.
        params.put("slot", String.valueOf(slot));
        params.put("imei", AppInfo.getDeviceId(context));
        ApiServiceFactory.create(ApiService.class)
                .getAds(ApiUrls.appAdUrl, params)
                .subscribeOn(Schedulers.io())
                .map(new Func1<InformationEntity, InformationEntity>() {
                    @Override
                    public InformationEntity call(InformationEntity entity) {
                        // Runs before observeOn, so doInBackground and onBackgroundDone work off
                        // the main thread; the entity itself passes on unchanged to the task's
                        // onNext on the main thread, and an exception thrown here reaches the task
                        // as onError.
                        task.onBackgroundDone(task.doInBackground(entity));
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }

    /** Reports one action ("show" or "click") on an ad; the callback may be null. */
    public void postStatistToServer(String action, String fr, String toUrl, String advId, String accurateUrl,
                                    String newstype, String adpgnum, String idx,
                                    Callback<SimpleHttpResposeEntity> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "action", action);
        put(params, "fr_url", fr);
        put(params, "to_url", toUrl);
        put(params, "adv_id", advId);
        put(params, "accurateurl", accurateUrl);
        put(params, "newstype", newstype);
        put(params, "adpgnum", adpgnum);
        put(params, "idx", idx);
        params.put("imei", AppInfo.getDeviceId(context));
        // Only the exact string "click" goes to the click log; "show", null or any other action
        // goes to the show log.
        String url = "click".equals(action) ? ApiUrls.dspClickLogUrl : ApiUrls.dspShowLogUrl;
        retrofit2.Call<SimpleHttpResposeEntity> call = ApiServiceFactory.create(ApiService.class).postAdStatistic(url, params);
        if (callback != null) {
            call.enqueue(callback);
        } else {
            // Without a callback the call is still enqueued, with one that ignores both outcomes,
            // so the report is sent anyway.
            call.enqueue(new Callback<SimpleHttpResposeEntity>() {
                @Override
                public void onResponse(retrofit2.Call<SimpleHttpResposeEntity> c, retrofit2.Response<SimpleHttpResposeEntity> r) {
                }

                @Override
                public void onFailure(retrofit2.Call<SimpleHttpResposeEntity> c, Throwable t) {
                }
            });
        }
    }

    /**
     * Skips only null, so an absent field is not sent while an empty string is sent as is.
     */
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}

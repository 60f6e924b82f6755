/*
 * Asks the top-news service for the full item behind one address and hands the parsed TopNewsInfo,
 * or a failure, to a single Callback. load builds the request address and enqueues it through the
 * shared ApiService, then the response handler parses the body with Gson before choosing onLoaded
 * or onFailed. The callback field is read only when the answer arrives, so setCallback may come
 * after load, and with no callback set the result is dropped.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads the whole item behind a pushed or linked news address.
 */
public class TopNewsInteractor implements Interactor {

    /**
     * Gets one call per answer: onLoaded only for a parsed item with a non-null url, onFailed for
     * a failed call, an empty body, a body Gson cannot parse or an item without url.
     */
    public interface Callback {
        void onLoaded(TopNewsInfo topNewsInfo);

        void onFailed();
    }

    private final Context context;
    private Callback callback;

    public TopNewsInteractor(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void load(String url) {
        ApiService service = ApiServiceFactory.create(ApiService.class);
        // The address is percent-encoded as a single query value, and a null url is sent as an
        // empty value; for example "a b&c" becomes ?url=a%20b%26c.
        String address = ApiUrls.topNewsUrl + "?url=" + android.net.Uri.encode(url == null ? "" : url);
        service.get(address).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                TopNewsInfo info = null;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        info = new Gson().fromJson(response.body(), TopNewsInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (callback == null) {
                    return;
                }
                if (info != null && info.getUrl() != null) {
                    callback.onLoaded(info);
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }
}

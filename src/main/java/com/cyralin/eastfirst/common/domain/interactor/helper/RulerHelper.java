/*
 * Fetches the screen-ad rule once per start, keeps its raw text in the preferences under the
 * rule's own address, and turns its interval into a millisecond value stored under
 * ad_show_interval. init must run before start or apply, because both write through the
 * application context it stores.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.presentation.comment.AppStartPresenter;
import com.cyralin.eastfirst.config.ApiUrls;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen-ad rule: fetched at start, stored under its address as key (read back by the next
 * start) and applied: its interval (seconds) becomes the least time between two screen ads.
 */
public class RulerHelper {

    private final AppStartPresenter presenter;
    /**
     * Null until init is called.
     */
    private Context context;

    public RulerHelper(AppStartPresenter presenter) {
        this.presenter = presenter;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        ApiService service = ApiServiceFactory.create(ApiService.class);
        service.get(ApiUrls.secondTtggUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String rule = response.body();
                // A failed or empty answer keeps the rule stored before; a failure of the call
                // itself is ignored.
                if (response.isSuccessful() && !TextUtils.isEmpty(rule)) {
                    PreferenceUtils.putString(context, ApiUrls.secondTtggUrl, rule);
                    apply(rule);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Example: {"interval": 30} stores 30000 under ad_show_interval; a rule without interval
     * changes nothing, and text that is not JSON is only logged.
     */
    public void apply(String rule) {
        try {
            JSONObject json = new JSONObject(rule);
            if (json.has("interval")) {
                PreferenceUtils.putLong(context, "ad_show_interval", json.getLong("interval") * 1000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fetches a JSON object from the global config url through Retrofit and writes each top-level key
 * to preferences under the same name. It picks the preference type from the value's runtime type.
 * load returns at once and store runs later in the callback; store can also be called directly
 * with a JSON string.
 */
package com.cyralin.eastfirst.business.ad.config;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;

import org.json.JSONObject;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the ad switches (the splash-ad share "profit_ori" and the boolean profit_* switches the
 * ad managers read) and stores each under its own key.
 */
public class AdConfigLoader {

    public void load() {
        ApiService service = ApiServiceFactory.create(ApiService.class);
        service.get(ApiUrls.globalConfigUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx reply or an empty body leaves every stored switch as it was.
                if (response.isSuccessful() && response.body() != null) {
                    store(response.body());
                }
            }

            // A network failure is dropped, so the previous values stay in force.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    void store(String json) {
        try {
            JSONObject config = new JSONObject(json);
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // org.json yields Integer for whole numbers that fit an int, Long for larger ones
                // and Double otherwise. {"profit_ori": 30} goes to putInt, 3000000000 to putLong,
                // and 0.5, nulls, arrays and nested objects match no branch and are not stored.
                Object value = config.get(key);
                if (value instanceof Boolean) {
                    PreferenceUtils.putBoolean(AppUtils.getContext(), key, (Boolean) value);
                } else if (value instanceof Integer) {
                    PreferenceUtils.putInt(AppUtils.getContext(), key, (Integer) value);
                } else if (value instanceof Long) {
                    PreferenceUtils.putLong(AppUtils.getContext(), key, (Long) value);
                } else if (value instanceof String) {
                    PreferenceUtils.putString(AppUtils.getContext(), key, (String) value);
                }
            }
        } catch (Exception e) {
            // Malformed JSON fails in the constructor and stores nothing; keys written before a
            // later exception stay written.
            e.printStackTrace();
        }
    }
}

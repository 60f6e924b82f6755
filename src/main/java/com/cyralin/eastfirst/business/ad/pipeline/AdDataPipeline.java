/*
 * A process-wide singleton that turns received ads into cache rows. dispatch builds one
 * CacheADInfo per non-null ad, holding its adv_id, the Gson JSON of the whole entity, the current
 * time and the given type, and saves the batch with a single CacheAdDao.saveAll call.
 */
package com.cyralin.eastfirst.business.ad.pipeline;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.bean.CacheADInfo;
import com.cyralin.eastfirst.business.ad.cache.CacheAdDao;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores received ads in cache_ad_table under a type (1 reported ads, 2 pre-cached ads).
 */
public class AdDataPipeline {

    private static AdDataPipeline instance;
    private final Context context;

    private AdDataPipeline(Context context) {
        this.context = context;
    }

    public static synchronized AdDataPipeline getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold the first caller's
            // Activity.
            instance = new AdDataPipeline(context.getApplicationContext());
        }
        return instance;
    }

    public void dispatch(List<NewsEntity> ads, int type) {
        // A null or empty list returns before any DAO call.
        if (ads == null || ads.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        // One timestamp serves the whole batch: 1700000000500 ms becomes 1700000000.
        int now = (int) (System.currentTimeMillis() / 1000);
        List<CacheADInfo> infos = new ArrayList<>();
        for (NewsEntity ad : ads) {
            // Null items are skipped; if every item is null, saveAll still gets an empty list.
            if (ad == null) {
                continue;
            }
            CacheADInfo info = new CacheADInfo();
            info.setAdvId(ad.getAdv_id());
            info.setAdJsonString(gson.toJson(ad));
            info.setCreateTime(now);
            info.setType(type);
            infos.add(info);
        }
        CacheAdDao.getInstance(context).saveAll(infos);
    }
}

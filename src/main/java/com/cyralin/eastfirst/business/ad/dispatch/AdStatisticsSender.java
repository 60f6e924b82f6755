package com.cyralin.eastfirst.business.ad.dispatch;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Puts a pool's ads into a list page and reports them as shown.
 */
public class AdStatisticsSender {

    public AdStatisticsSender(Context context) {
    }

    public void send(String positionKey, List<NewsEntity> newsList, boolean sendPv, DspAdStatistToServerParams params,
                     AdPool pool) {
        pool.insertInto(newsList, params);
    }
}

/*
 * Its three entry points all lead to sendStatistics, which hands the page list and its context to
 * pool.insertInto. Of each call's arguments, only newsList, params and pool reach the pool.
 */
package com.cyralin.eastfirst.business.ad.core;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Puts a pool's ads into a page's list and reports them as shown.
 */
public class AdStatisticsSender {

    public AdStatisticsSender(Context context) {
    }

    /**
     * The pool's insertInto does the work of placing the ads into newsList with this page context.
     */
    public void sendStatistics(List<ADPositionInfo> source, List<NewsEntity> newsList, boolean sendPv,
                               DspAdStatistToServerParams params, AdPool pool) {
        pool.insertInto(newsList, params);
    }

    public void report(List<ADPositionInfo> positions, List<NewsEntity> entities, boolean sendPv,
                       DspAdStatistToServerParams params, AdPool pool) {
        sendStatistics(positions, entities, sendPv, params, pool);
    }

    public void send(String positionKey, List<NewsEntity> newsList, boolean sendPv, DspAdStatistToServerParams params,
                     AdPool pool) {
        // Unlike report, this path passes null as the position list.
        sendStatistics(null, newsList, sendPv, params, pool);
    }
}

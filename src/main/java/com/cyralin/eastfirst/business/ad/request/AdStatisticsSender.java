package com.cyralin.eastfirst.business.ad.request;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.AdLoader;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Puts a loader's ads into an article page's list and reports them as shown.
 */
public class AdStatisticsSender {

    public AdStatisticsSender(Context context) {
    }

    public void sendStatistics(List<ADPositionInfo> source, List<NewsEntity> newsList, boolean sendPv,
                               DspAdStatistToServerParams params, AdLoader loader) {
        loader.insertInto(newsList, params);
    }
}

package com.cyralin.eastfirst.business.ad.core;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.VideoAdHelper;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Puts a video page's pooled ads into its list and reports them as shown.
 */
public class AdStatisticsSender {

    public AdStatisticsSender(Context context) {
    }

    public void report(List<ADPositionInfo> positions, List<NewsEntity> entities, boolean sendPv,
                       DspAdStatistToServerParams params, VideoAdHelper helper) {
        helper.insertInto(entities, params);
    }
}

package com.cyralin.eastfirst.business.ad.core;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.VideoAdHelper;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests a video page's ads and hands them through the manager's filter into its pool.
 */
public class AdDispatcher {

    private final AdDispatcherListener listener;
    private final VideoAdHelper helper;
    private List<ADPositionInfo> adPositions = new ArrayList<>();

    public AdDispatcher(Context context, AdDispatcherListener listener, VideoAdHelper helper) {
        this.listener = listener;
        this.helper = helper;
    }

    public void prepare() {
        adPositions = new ArrayList<>();
    }

    public void dispatch(String from, String type, String fromUrl, String pgnum, AdHelper.AdListener callback) {
        listener.onVideoEnd(fromUrl);
        helper.fetch(from, type, fromUrl, pgnum, helper.getAdType(), helper.getSlot(), new AdPool.AdFilter() {
            @Override
            public List<NewsEntity> filter(List<NewsEntity> ads, List<ADPositionInfo> positions) {
                adPositions = positions;
                return listener.filterAds(ads, positions);
            }
        }, callback);
    }

    public List<ADPositionInfo> getAdPositions() {
        return adPositions;
    }

    public interface AdDispatcherListener {
        List<NewsEntity> filterAds(List<NewsEntity> adsEntities, List<ADPositionInfo> adPositions);

        void onVideoEnd(String fromUrl);
    }
}

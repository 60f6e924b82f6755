package com.cyralin.eastfirst.business.ad.request;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdLoader;
import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests an article page's ads and hands them through the manager's pick into its loader.
 */
public class AdDispatcher {

    private final AdDispatcherListener listener;
    private final AdLoader loader;
    private List<ADPositionInfo> adSource = new ArrayList<>();
    private String adPosition;

    public AdDispatcher(Context context, AdDispatcherListener listener, AdLoader loader) {
        this.listener = listener;
        this.loader = loader;
    }

    public void reset() {
        adSource = new ArrayList<>();
        adPosition = null;
    }

    public void dispatch(String from, String type, final String position, String pgnum, String adType, int slot,
                         AdHelper.AdListener callback) {
        adPosition = position;
        listener.onPositionChanged(position);
        loader.fetch(from, type, position, pgnum, adType, slot, new AdPool.AdFilter() {
            @Override
            public List<NewsEntity> filter(List<NewsEntity> ads, List<ADPositionInfo> positions) {
                adSource = positions;
                return listener.pickAds(ads, positions);
            }
        }, callback);
    }

    public List<ADPositionInfo> getAdSource() {
        return adSource;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public interface AdDispatcherListener {
        List<NewsEntity> pickAds(List<NewsEntity> ads, List<ADPositionInfo> positions);

        void onPositionChanged(String position);
    }
}

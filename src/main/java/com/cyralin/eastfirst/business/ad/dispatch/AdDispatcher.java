package com.cyralin.eastfirst.business.ad.dispatch;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Requests a list page's ads and hands them through the manager's filter into its pool.
 */
public class AdDispatcher {

    private final AdDispatcherListener listener;
    private final AdPool pool;
    private String positionKey;

    public AdDispatcher(Context context, AdDispatcherListener listener, AdPool pool) {
        this.listener = listener;
        this.pool = pool;
    }

    public void resetRequest() {
        positionKey = null;
    }

    public void dispatch(String from, String type, String position, String pgnum, String adType, int slot,
                         AdHelper.AdListener callback) {
        positionKey = type;
        pool.fetch(from, type, position, pgnum, adType, slot, new AdPool.AdFilter() {
            @Override
            public List<NewsEntity> filter(List<NewsEntity> ads, List<ADPositionInfo> positions) {
                return listener.filterAds(ads, positions);
            }
        }, callback);
    }

    public String getPositionKey() {
        return positionKey;
    }

    public interface AdDispatcherListener {
        List<NewsEntity> filterAds(List<NewsEntity> news, List<ADPositionInfo> dists);

        void removeAdById(String ids);
    }
}

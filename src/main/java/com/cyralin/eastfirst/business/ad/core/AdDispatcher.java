package com.cyralin.eastfirst.business.ad.core;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests a page's ads (list, article or video page) and hands them through the manager's filter
 * into its pool.
 */
public class AdDispatcher {

    private final AdDispatcherListener listener;
    private final AdPool pool;
    private List<ADPositionInfo> adPositions = new ArrayList<>();
    private String positionKey;
    private String adPosition;

    public AdDispatcher(Context context, AdDispatcherListener listener, AdPool pool) {
        this.listener = listener;
        this.pool = pool;
    }

    public void reset() {
        adPositions = new ArrayList<>();
        positionKey = null;
        adPosition = null;
    }

    public void prepare() {
        reset();
    }

    public void resetRequest() {
        reset();
    }

    public void dispatch(String from, String type, final String position, String pgnum, String adType, int slot,
                         AdHelper.AdListener callback) {
        positionKey = type;
        adPosition = position;
        listener.onPositionChanged(position);
        pool.fetch(from, type, position, pgnum, adType, slot, new AdPool.AdFilter() {
            @Override
            public List<NewsEntity> filter(List<NewsEntity> ads, List<ADPositionInfo> positions) {
                adPositions = positions;
                return listener.pickAds(ads, positions);
            }
        }, callback);
    }

    /**
     * A video page's request: the pool gives the ad type and slot.
     */
    public void dispatch(String from, String type, String fromUrl, String pgnum, AdHelper.AdListener callback) {
        dispatch(from, type, fromUrl, pgnum, pool.getAdType(), pool.getSlot(), callback);
    }

    public List<ADPositionInfo> getAdPositions() {
        return adPositions;
    }

    public List<ADPositionInfo> getAdSource() {
        return getAdPositions();
    }

    public String getPositionKey() {
        return positionKey;
    }

    public String getAdPosition() {
        return adPosition;
    }

    /**
     * A manager implements the names it uses: filterAds or pickAds for the filter, onVideoEnd or
     * onPositionChanged for the position a request is made for.
     */
    public interface AdDispatcherListener {
        /** Keeps all the ads unless the manager filters them. */
        default List<NewsEntity> filterAds(List<NewsEntity> ads, List<ADPositionInfo> positions) {
            return ads;
        }

        default List<NewsEntity> pickAds(List<NewsEntity> ads, List<ADPositionInfo> positions) {
            return filterAds(ads, positions);
        }

        default void onVideoEnd(String fromUrl) {
        }

        default void onPositionChanged(String position) {
            onVideoEnd(position);
        }

        default void removeAdById(String ids) {
        }
    }
}

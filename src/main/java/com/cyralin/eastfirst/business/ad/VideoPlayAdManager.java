/*
 * Process-wide singleton for ads shown during video play, built like the list manager but over a
 * pool named "videoplay" and passing caller listeners through. It adds loadNamedAd, which keeps
 * one AdRequestHandler per ad position and reuses it on later calls. Requests, statistics and
 * refresh are gated by the "profit_ori_xxl" preference; filtering, removal and release always
 * reach the pool.
 */
package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.core.AdDispatcher;
import com.cyralin.eastfirst.business.ad.core.AdRequestHandler;
import com.cyralin.eastfirst.business.ad.core.AdStatisticsSender;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.HashMap;
import java.util.List;

public class VideoPlayAdManager implements AdDispatcher.AdDispatcherListener {

    private Context context;
    /**
     * Keyed by ad position; entries are only added, by loadNamedAd, and live as long as the
     * singleton.
     */
    private HashMap<String, AdRequestHandler> adHandlers = new HashMap<>();//缓存
    private static VideoPlayAdManager instance;
    private AdStatisticsSender statisticsSender;
    private AdDispatcher dispatcher;
    private AdPool adPool;


    public static VideoPlayAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoPlayAdManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used, as its application context.
                    instance = new VideoPlayAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private VideoPlayAdManager(Context context) {
        this.context = context;
        statisticsSender = new AdStatisticsSender(context);
        adPool = new AdPool(this.context, "videoplay", null, "AVIDEOPLAY", 101);
        dispatcher = new AdDispatcher(context, this, adPool);

    }

    public void loadAd(Context context, String origId, String adPos, String requestId, String subjectId, String channel,
                       int adCount, AdHelper.AdListener listener) {
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            dispatcher.resetRequest();
            // The caller's listener is forwarded to the dispatcher after the request state is
            // reset.
            dispatcher.dispatch(origId, adPos, requestId, subjectId, channel, adCount, listener);
        }
    }

    /**
     * 按广告位复用请求器请求广告
     */
    public void loadNamedAd(Context context, String origId, String adPos, String requestId, String subjectId, String channel,
                            int adCount, AdHelper.AdListener listener){
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            // The dispatcher is reset even though the request itself goes through the cached
            // handler.
            dispatcher.resetRequest();
            AdRequestHandler handler = null;
            if (adHandlers.containsKey(adPos)) {
                handler = adHandlers.get(adPos);
            } else {
                handler = new AdRequestHandler(dispatcher, adPool, listener);
                adHandlers.put(adPos, handler);
            }
            // The listener is replaced on every call, so a reused handler reports to the latest
            // caller. Example: "p1" with L1 creates a handler; a later "p1" with L2 reuses it and
            // now reports to L2.
            handler.setListener(listener);
            handler.request(origId, adPos, requestId, subjectId, channel, adCount);
        }
    }

    /**
     * 上报统计
     */
    public void sendStatistics(List<NewsEntity> newsList, boolean sendPv,DspAdStatistToServerParams statistParams) {
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            // Keyed by the dispatcher's position key at call time and reported against the shared
            // pool.
            statisticsSender.send(dispatcher.getPositionKey(), newsList, sendPv,statistParams, adPool);
        }
    }

    @Override
    public List<NewsEntity> filterAds(List<NewsEntity> news, List<ADPositionInfo> positions) {
        // Dispatcher-listener callback answered by the pool.
        return adPool.filterAds(news, positions);
    }

    /**
     * 根据ID删除广告
     */
    @Override
    public void removeAdById(String ids) {
        adPool.removeAdById(ids);
    }

    /**
     * 刷新广告池的广告
     */
    public void refreshAds() {
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            adPool.refresh();
        }
    }

    public void release() {
        // Not gated by the preference, and the cached handlers are left in place.
        adPool.release();
    }
}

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

/**
 * Process-wide singleton that handles video-play ad requests, statistics and the ad pool under the
 * "videoplay" key.
 */
public class VideoPlayAdManager implements AdDispatcher.AdDispatcherListener {

    private Context context;
    private HashMap<String, AdRequestHandler> adLoaders = new HashMap<>();//缓存
    private static VideoPlayAdManager instance;
    private AdStatisticsSender cacheHelper;
    private AdDispatcher dspAdHelper;
    private AdPool listAdHelper;


    public static VideoPlayAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoPlayAdManager.class) {
                if (instance == null) {
                    // The application context is stored so the singleton never keeps an Activity
                    // alive.
                    instance = new VideoPlayAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private VideoPlayAdManager(Context context) {
        this.context = context;
        cacheHelper = new AdStatisticsSender(context);
        listAdHelper = new AdPool(this.context, "videoplay", null, "AVIDEOPLAY", 101);
        dspAdHelper = new AdDispatcher(context, this, listAdHelper);

    }

    public void loadAd(Context context, String origId, String adPos, String requestId, String subjectId, String channel,
                       int adCount, AdHelper.AdListener listener) {
        // The "profit_ori_xxl" flag is read on every call. When it is false, loading, statistics
        // and refresh do nothing. filterAds, removeAdById and release still act on the pool.
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            // The dispatcher's request state is reset before each new dispatch.
            dspAdHelper.resetRequest();
            dspAdHelper.dispatch(origId, adPos, requestId, subjectId, channel, adCount, listener);
        }
    }

    /**
     * 按广告位复用请求器请求广告
     */
    public void loadNamedAd(Context context, String origId, String adPos, String requestId, String subjectId, String channel,
                            int adCount, AdHelper.AdListener listener){
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            dspAdHelper.resetRequest();
            AdRequestHandler loader = null;
            // There is one AdRequestHandler per adPos, reused across calls and never removed from
            // the map.
            if (adLoaders.containsKey(adPos)) {
                loader = adLoaders.get(adPos);
            } else {
                loader = new AdRequestHandler(dspAdHelper, listAdHelper, listener);
                adLoaders.put(adPos, loader);
            }
            // The listener is replaced on every call, so only the latest caller for an adPos
            // receives its results.
            loader.setListener(listener);
            loader.request(origId, adPos, requestId, subjectId, channel, adCount);
        }
    }

    /**
     * 上报统计
     */
    public void sendStatistics(List<NewsEntity> newsList, boolean sendPv,DspAdStatistToServerParams statistParams) {
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            cacheHelper.send(dspAdHelper.getPositionKey(), newsList, sendPv,statistParams, listAdHelper);
        }
    }

    @Override
    public List<NewsEntity> filterAds(List<NewsEntity> news, List<ADPositionInfo> dists) {
        return listAdHelper.filterAds(news, dists);
    }

    /**
     * 根据ID删除广告
     */
    @Override
    public void removeAdById(String ids) {
        listAdHelper.removeAdById(ids);
    }

    /**
     * 刷新广告池的广告
     */
    public void refreshAds() {
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            listAdHelper.refresh();
        }
    }

    public void release() {
        listAdHelper.release();
    }
}

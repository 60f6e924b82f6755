/*
 * Process-wide singleton that fronts the feed-list ad pipeline: it owns one AdPool named "list",
 * an AdDispatcher built over that pool with this manager as its listener, and a statistics sender
 * that reports against the dispatcher's position key. Request, preload, statistics and refresh
 * calls each first read the boolean preference "profit_ori_xxl" (default false) and do nothing
 * when it is off. Filtering, removal and release skip that check and go straight to the pool. The
 * pool is created before the dispatcher because the dispatcher's constructor receives it.
 */
package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.core.AdDispatcher;
import com.cyralin.eastfirst.business.ad.core.AdStatisticsSender;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

public class ListAdManager implements AdDispatcher.AdDispatcherListener {

    private Context context;
    private static ListAdManager instance;
    private AdStatisticsSender statisticsSender;
    private AdDispatcher dispatcher;
    private AdPool listAdHelper;

    private boolean adLoaded = false;

    /**
     * Double-checked lazy creation; only the first caller's context is used, reduced to its
     * application context so the singleton does not keep an Activity alive.
     */
    public static ListAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ListAdManager.class) {
                if (instance == null) {
                    instance = new ListAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ListAdManager(Context context) {
        this.context = context;
        statisticsSender = new AdStatisticsSender(context);
        // This single pool is shared by the dispatcher, the statistics sender and the filter and
        // removal callbacks below.
        listAdHelper = new AdPool(this.context, "list", null, "ALIST", 101);
        dispatcher = new AdDispatcher(context, this, listAdHelper);
    }

    /**
     * 请求广告
     */
    public void loadAd(Context context, String origId, String adPos, String requestId, String subjectId, String channel,
                       int adCount) {

        // The flag is read with the stored application context; the context argument is not used
        // here, and with the flag off no request is made.
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            dispatcher.resetRequest();
            // resetRequest runs before every dispatch, and a null listener is passed, unlike the
            // video-play manager which forwards one.
            dispatcher.dispatch(origId, adPos, requestId, subjectId, channel, adCount, null);
        }
    }

    /**
     * 请求广告
     */
    public void preloadAd(Context context, String origId, String adPos, int adCount) {
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            adLoaded = true;
            // Preloading fills the pool directly without going through the dispatcher.
            listAdHelper.load();
        }
    }

    /**
     * 上报统计
     */
    public void sendStatistics(List<NewsEntity> newsList, boolean sendPv,  DspAdStatistToServerParams statistParams) {
        boolean isNeedDataFromDsp = PreferenceUtils.getBoolean(this.context, "profit_ori_xxl",false);
        if (isNeedDataFromDsp) {
            // Uses the dispatcher's position key as it stands at the time of the call, together
            // with the same pool.
            statisticsSender.send(dispatcher.getPositionKey(), newsList, sendPv,statistParams, listAdHelper);
        }
    }

    /**
     * 在列表头部插入虚拟数据，为新闻条目预留位置
     */

    public List<NewsEntity> addTopVirtualNews(int dspColumnCount ,  List<NewsEntity> newsList) {
        // A null or empty list, or a count below 1, is returned unchanged; otherwise the list is
        // changed in place and the same instance returned, so it must be mutable. Example: count 2
        // on [a, b, c] gives [v, v, a, b, c], each v a blank NewsEntity marked only by its package
        // name.
        if ((null == newsList || newsList.size() == 0) || dspColumnCount < 1) {
            return newsList;
        }
        List<NewsEntity> virtualList = new ArrayList<>();
        for (int count = 0; count < dspColumnCount; count++) {
            NewsEntity newsEntity = new NewsEntity();
            newsEntity.setPackagename("THIS_IS_TOP_VIRTUAL_NEWS");
            virtualList.add(newsEntity);
        }
        newsList.addAll(0, virtualList);
        return newsList;
    }

    /**
     * Dispatcher-listener callback answered entirely by the pool.
     */
    @Override
    public List<NewsEntity> filterAds(List<NewsEntity> news, List<ADPositionInfo> positions) {
        return listAdHelper.filterAds(news, positions);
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

    /**
     * 释放广告资源
     */
    public void release() {
        // Not gated by the preference, so the pool is released even when list ads are switched
        // off.
        listAdHelper.release();
    }
}

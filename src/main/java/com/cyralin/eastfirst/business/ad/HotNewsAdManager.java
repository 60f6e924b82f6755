/*
 * Coordinates the ads on hot-news detail pages through three AdLoaders (a list slot "hotnews" and
 * two big-image slots, "middle" and "bottom") and one AdDispatcher that is bound to the hotnews
 * loader and reports back to this manager. Each request method is gated by the "profit_ori_rd"
 * and/or "profit_ori_ny" preferences, and each clears the recorded ads and resets the dispatcher
 * before it requests. The rd and combined paths go through an AdRequestHandler cached per
 * position, while the ny path calls the dispatcher directly. When ads arrive, pickAds records a
 * current ad and a last ad before deferring to the hotnews loader. getCurrentAd and getLastAd then
 * serve them, and position changes are passed on to all three loaders.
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

/**
 * 热点新闻广告统一管理
 */
public class HotNewsAdManager implements AdDispatcher.AdDispatcherListener {
    private static HotNewsAdManager instance;
    private Context context;
    private AdLoader hotnewsLoader;
    private AdLoader middleLoader;
    private AdLoader bottomLoader;
    private AdDispatcher adDispatcher;

    /**
     * Set in pickAds and cleared by each request, so getCurrentAd falls back to the middle loader
     * until ads have arrived.
     */
    private NewsEntity currentAd;
    private NewsEntity lastAd;

    /**
     * Handlers are created on the first request for a position and reused after that. The callback
     * given at creation is replaced on every request.
     */
    private HashMap<String, AdRequestHandler> adHandlers = new HashMap<>();

    private AdStatisticsSender statisticsSender;

    private HotNewsAdManager(Context context) {
        this.context = context;

        statisticsSender = new AdStatisticsSender(context);

        hotnewsLoader = new AdLoader(this.context, "hotnews", null, "ADETAILLIST", 101);
        middleLoader = new AdLoader(this.context, "middle", null, "ADETAILBIGIMG", 101);
        bottomLoader = new AdLoader(this.context, "bottom", null, "ADETAILBIGIMG", 101);

        // The dispatcher is tied only to hotnewsLoader; middleLoader and bottomLoader are reached
        // only through this manager's methods.
        adDispatcher = new AdDispatcher(context, this, hotnewsLoader);
    }

    public static HotNewsAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HotNewsAdManager.class) {
                if (instance == null) {
                    instance = new HotNewsAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void clearCurrentAds() {
        this.currentAd = null;
        this.lastAd = null;
    }

    public void requestAllAds(Context context, String from, String type, String position, String adpgnum, AdHelper.AdListener callback) {
        boolean isRdAdOn = PreferenceUtils.getBoolean(this.context, "profit_ori_rd", false);
        boolean isNyAdOn = PreferenceUtils.getBoolean(this.context, "profit_ori_ny", false);


        // Both preferences must be on. The type string joins the list and big-image slot types.
        if (isRdAdOn && isNyAdOn) {
            clearCurrentAds();
            adDispatcher.reset();

            AdRequestHandler adRequestHandler;
            if (adHandlers.containsKey(position)) {
                adRequestHandler = adHandlers.get(position);
            } else {
                adRequestHandler = new AdRequestHandler(adDispatcher, hotnewsLoader, callback);
                adHandlers.put(position, adRequestHandler);
            }
            // A reused handler is re-pointed to this request's callback, so results go to the
            // latest caller.
            adRequestHandler.setCallback(callback);

            adRequestHandler.request(from, type, position, adpgnum, "ADETAILBIGIMG-ADETAILLIST", 101);
        }

    }

    public void requestRdAds(Context context, String from, String type, String position, String adpgnum, AdHelper.AdListener callback) {
        boolean isRdAdOn = PreferenceUtils.getBoolean(this.context, "profit_ori_rd", false);
        if (isRdAdOn) {
            clearCurrentAds();
            adDispatcher.reset();

            AdRequestHandler adRequestHandler;
            if (adHandlers.containsKey(position)) {
                adRequestHandler = adHandlers.get(position);
            } else {
                adRequestHandler = new AdRequestHandler(adDispatcher, hotnewsLoader, callback);

                adHandlers.put(position, adRequestHandler);
            }
            adRequestHandler.setCallback(callback);

            adRequestHandler.request(from, type, position, adpgnum, "ADETAILLIST", 101);
        }
    }

    public void requestNyAds(Context context, String from, String type, String position, String adpgnum, AdHelper.AdListener callback) {
        boolean isNyAdOn = PreferenceUtils.getBoolean(this.context, "profit_ori_ny", false);
        if (isNyAdOn) {
            clearCurrentAds();
            adDispatcher.reset();

            // This path skips the per-position handler and gives the callback straight to the
            // dispatcher.
            adDispatcher.dispatch(from, type, position, adpgnum, "ADETAILBIGIMG", 101, callback);
        }
    }

    /**
     * 填充资讯流广告
     */
    public void fillAdList(List<NewsEntity> infolist, DspAdStatistToServerParams params) {
        boolean isRdAdOn = PreferenceUtils.getBoolean(context, "profit_ori_rd", false);

        if (isRdAdOn) {
            // Sends statistics only when the rd preference is on, using the dispatcher's current
            // ad source and the hotnews loader.
            statisticsSender.sendStatistics(adDispatcher.getAdSource(), infolist, false, params, hotnewsLoader);
        }
    }

    public NewsEntity getCurrentAd() {
        NewsEntity entity;
        // currentAd is not cleared here, so repeated calls return the same ad and mark the middle
        // loader as shown each time, until the next request clears it.
        if (currentAd != null) {
            middleLoader.markShown();
            entity = currentAd;
        } else {
            entity = middleLoader.nextAd();
        }
        return entity;
    }

    public NewsEntity getLastAd() {
        return lastAd;
    }

    @Override
    public List<NewsEntity> pickAds(List<NewsEntity> ads, List<ADPositionInfo> positions) {

        // The loop exits on its first pass, so currentAd always ends up as element 0 of the
        // selection.
        List<NewsEntity> first = AdLoader.selectFirst(ads);
        if (first != null && first.size() > 0) {
            for (int i = 0, l = first.size(); i < l; i++) {
                currentAd = first.get(0);
                break;
            }
        }

        // Each pass overwrites lastAd, so it ends up as the final element of the selection.
        List<NewsEntity> last = AdLoader.selectLast(ads);
        if (last != null && last.size() > 0) {
            for (int i = 0, l = last.size(); i < l; i++) {
                lastAd = last.get(i);
            }
        }

        // The list returned to the dispatcher is whatever the hotnews loader picks.
        return hotnewsLoader.pickAds(ads, positions);
    }

    @Override
    public void onPositionChanged(String position) {
        hotnewsLoader.onPositionChanged(position);
        middleLoader.onPositionChanged(position);
        bottomLoader.onPositionChanged(position);
    }
}

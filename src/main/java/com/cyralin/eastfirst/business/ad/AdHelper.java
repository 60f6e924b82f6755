package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.params.AdReportParams;
import com.cyralin.eastfirst.business.ad.params.AdRequestParams;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Entry of the app's ads for the screens: the video detail page's ads through AdVideoManager, and
 * the renewal of the ad pools.
 */
public class AdHelper {

    /** Told when an ad request has ended; true when ads came. */
    public interface AdListener {
        void onAdLoaded(boolean result);
    }

    private static AdHelper instance;
    private final Context context;

    private AdHelper(Context context) {
        this.context = context;
    }

    public static synchronized AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static void refresh(Context context) {
        getInstance(context).refresh();
    }

    /** Renews the pooled ads of the feed and the video list. */
    public void refresh() {
        ListAdManager.getInstance(context).refreshAds();
        VideoPlayAdManager.getInstance(context).refreshAds();
    }

    /** Puts the video page's pooled ads into the list at their places and reports them shown. */
    public void loadAds(List<NewsEntity> list, AdRequestParams params) {
        DspAdStatistToServerParams statistParams = new DspAdStatistToServerParams();
        statistParams.setFr_url(params.getShortUrl());
        statistParams.setFrom(params.getShortUrl());
        statistParams.setAdpgnum(params.getPgnum());
        statistParams.setPgnum(params.getPgnum() + "");
        AdVideoManager.getInstance(context).reportAdStatistics(list, statistParams);
    }

    /** Asks for the ads of a video page and tells the listener. */
    public void requestVideoAds(AdReportParams params, AdListener listener) {
        AdVideoManager.getInstance(context).loadVideoAd(context, params.getType(), params.getShortUrl(),
                params.getShortUrl(), null, null, Integer.parseInt(params.getPgnum()), listener);
    }
}

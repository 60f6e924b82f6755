/*
 * Loads the ads shown when a video ends and hands them out one at a time. loadAds stores the page
 * fields and asks AdModel for "videoend" ads. The AdResponseSubscriber puts DSP ads into
 * cachedAds, and sends GL ads to AdDataPipeline and into the VideoAdHelper; on success or error it
 * then gives the listener the next ad. nextAd takes from cachedAds first and falls back to the
 * helper's cache, attaching a GLAdTag built from the stored page fields.
 */
package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.ad.pipeline.AdDataPipeline;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoEndAdManager {

    private static VideoEndAdManager instance;
    /**
     * The same list object is passed to each AdResponseSubscriber, which replaces its contents;
     * nextAd consumes it from the front.
     */
    private List<NewsEntity> cachedAds;
    private Context context;
    private VideoAdHelper adHelper;
    private AdModel adModel;

    /**
     * newsType, pageUrl and pageNum are written by loadAds and read by nextAd to fill the report
     * parameters.
     */
    private String newsType;
    private String pageUrl;     // 上个页面URL
    private int pageNum;

    public static VideoEndAdManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (VideoEndAdManager.class) {
                if (instance != null) {
                    return instance;
                } else {
                    instance = new VideoEndAdManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Helper and model are built from AppUtils.getContext; the given context is used only for the
     * preference check and the GLAdTag.
     */
    public VideoEndAdManager(Context context) {
        this.context = context;
        adHelper = new VideoAdHelper(AppUtils.getContext(), "videoend", null, "AVIDEOEND", 107);
        adModel = new AdModel(AppUtils.getContext());

        cachedAds = new ArrayList<>();
    }

    public void loadAds(AdLoadListener loadListener, String newstype, String pageUrl, int pageNum) {
        this.newsType = newstype;
        this.pageUrl = pageUrl;
        this.pageNum = pageNum;

        // The source URL is set on the helper before the request is sent.
        adHelper.setFromUrl(pageUrl);
        // 加载
        adModel.getAdFromServer("videoend", newstype, pageUrl, String.valueOf(pageNum), "AVIDEOEND", 107, new AdResponseSubscriber(loadListener, adHelper, cachedAds));
        adHelper.refresh();
    }

    /**
     * 获取下一则广告
     */
    private NewsEntity nextAd() {
        NewsEntity adEntity;
        // DSP ads from the last response come first; only when none are left is the helper's
        // cached ad taken.
        if (cachedAds.isEmpty()) {
            adEntity = adHelper.takeCachedAd();
        } else {
            adEntity = cachedAds.remove(0);
        }

        if (adEntity == null) {
            adEntity = null;
        } else if ("1".equals(adEntity.getIsadv()) && !"1".equals(adEntity.getIsdsp())) {
            DspAdStatistToServerParams params = new DspAdStatistToServerParams();
            params.setFr_url(pageUrl);
            params.setAdpgnum(1);
            params.setNewstype(newsType);
            params.setFrom(pageUrl);
            params.setTo(adEntity.getUrl());
            params.setIdx("1");
            params.setAdv_id(adEntity.getAdv_id());
            params.setPgnum(pageNum+"");

            adEntity.setGlAdTag(new GLAdTag(context, adEntity, params));
        }

        return adEntity;
    }

    public void refreshIfEnabled() {
        // loadAds does not check this switch; only this refresh does.
        if (PreferenceUtils.getBoolean(context, "profit_video_end", false)) {
            adHelper.refresh();
        }
    }

    /**
     * 上报广告统计
     */
    public void postStatistic(String action, NewsEntity newsEntity, String fromUrl, String newstype) {
        // Page number and index are always sent as "1".
        adModel.postStatistToServer(action, fromUrl, newsEntity.getUrl(), newsEntity
                .getAdv_id(), newsEntity.getAccurateurl(), newstype, "1", "1", null);
    }

    /**
     * 视频末贴广告
     *
     */
    public class AdResponseSubscriber extends BaseAsyncTask {

        private AdLoadListener listener;
        private VideoAdHelper adHelper;
        private List<NewsEntity> cachedAds;

        /**
         * Set by doInBackground and read by onCompleted.
         */
        private InformationEntity response;

        public AdResponseSubscriber(AdLoadListener listener, VideoAdHelper adHelper, List<NewsEntity> cachedAds) {
            this.listener = listener;
            this.adHelper = adHelper;
            this.cachedAds = cachedAds;
        }

        public boolean storeResponse(InformationEntity response) {
            this.response = response;

            return true;
        }

        @Override
        public boolean doInBackground(Object o) {
            // The result is stored as the response; storeResponse always returns true.
            return storeResponse((InformationEntity) o);
        }

        @Override
        public void onCompleted() {
            // A null or empty reply leaves cachedAds unchanged but still notifies the listener.
            if (response != null && response.getData() != null && response.getData().size() > 0) {
                List<NewsEntity> newsEntities = response.getData();

                List<NewsEntity> cachedEntities = new ArrayList<>();
                List<NewsEntity> reportEntities = new ArrayList<>();
                sortAds(newsEntities, cachedEntities, reportEntities);

                // A non-empty reply replaces the old DSP ads entirely, even if it contains none.
                cachedAds.clear();
                cachedAds.addAll(cachedEntities);

                // 上报
                AdDataPipeline.getInstance(AppUtils.getContext()).dispatch(reportEntities, 1);

                adHelper.addAds(reportEntities);
            }

            notifyListener();
        }

        @Override
        public void onError(Throwable throwable) {
            // Errors still notify, so the listener may get an ad left from an earlier load, or
            // null.
            notifyListener();
        }

        /**
         * The GL check runs first, so an entity that is both goes to the report list. Entities
         * that are neither, and nulls, are dropped.
         */
        private void sortAds(List<NewsEntity> newsEntities, List<NewsEntity> cachedEntities, List<NewsEntity> reportEntities) {
            for (NewsEntity adEntity : newsEntities) {
                if (adEntity == null)
                    continue;

                if (AdEntityChecker.isGlAd(adEntity)) {
                    reportEntities.add(adEntity);
                } else if (AdEntityChecker.isDspAd(adEntity)) {
                    cachedEntities.add(adEntity);
                }
            }
        }

        private void notifyListener() {
            // Calls the outer nextAd, which reads the same cachedAds list filled in onCompleted.
            NewsEntity adEntity = nextAd();
            if (listener != null) {
                listener.onAdLoaded(adEntity);
            }
        }
    }

    /**
     * Receives null when neither cache holds an ad.
     */
    public interface AdLoadListener {
        void onAdLoaded(NewsEntity adEntity);
    }

}

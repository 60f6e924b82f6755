/*
 * Loads and reports the ads on the video detail page through one lazily created instance. A single
 * VideoAdHelper is shared by the AdDispatcher and the AdStatisticsSender, and one AdRequestHandler
 * is reused per fromurl from a bounded cache. Loading and reporting do nothing unless the
 * "profit_ori_about_video" preference is true. As dispatcher listener, it forwards ad filtering to
 * the helper and records the source URL when a video ends.
 */
package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.core.AdDispatcher;
import com.cyralin.eastfirst.business.ad.core.AdRequestHandler;
import com.cyralin.eastfirst.business.ad.core.AdStatisticsSender;
import com.cyralin.eastfirst.business.newsstream.support.BoundedCache;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 视频详情页中广告
 */
public class AdVideoManager implements AdDispatcher.AdDispatcherListener {

    private VideoAdHelper videoAdHelper;
    private AdStatisticsSender statisticsSender;
    private AdDispatcher dispatcher;
    private HashMap<String, AdRequestHandler> adHandlers = new BoundedCache<String, AdRequestHandler>(10, 10);
    private Context context;

    private static AdVideoManager instance;
    /**
     * Lazy singleton; the first caller's context is converted to the application context, and
     * later arguments are ignored.
     */
    public static AdVideoManager getInstance(Context context){
        if(instance!=null){
            return instance;
        }else{
            synchronized (AdVideoManager.class){
                if(instance!=null)
                    return instance;

                instance = new AdVideoManager(context.getApplicationContext());
            }
        }

        return instance;
    }

    private AdVideoManager(Context context) {
        this.context = context;

        statisticsSender = new AdStatisticsSender(context);
        videoAdHelper = new VideoAdHelper(context, "videodetail", null, "AVIDEODETAIL", 101);
        dispatcher = new AdDispatcher(context, this, videoAdHelper);

    }

    /**
     * 请求广告数据
     */
    public void loadVideoAd(Context context, String newstype, String docid, String fromurl, String infotype, String link, int pagenum, AdHelper.AdListener callback) {
        // The switch is read on every call from the stored application context.
        if (!PreferenceUtils.getBoolean(this.context, "profit_ori_about_video", false)) return;

        // The dispatcher is prepared before any request handler issues its request.
        dispatcher.prepare();

        AdRequestHandler handler;
        // Requests for the same fromurl reuse one handler, and the callback is replaced each time,
        // so only the latest caller receives results.
        if (adHandlers.containsKey(fromurl)) {
            handler = adHandlers.get(fromurl);
        } else {
            handler = new AdRequestHandler(dispatcher, videoAdHelper, callback);
            adHandlers.put(fromurl, handler);
        }
        handler.setCallback(callback);
        handler.request(newstype, docid, fromurl, infotype, link, pagenum);
    }

    /**
     * 广告上报
     */
    public void reportAdStatistics(List<NewsEntity> allEntities, DspAdStatistToServerParams params) {
        if (PreferenceUtils.getBoolean(this.context, "profit_ori_about_video", false)) {
            // Passes false and the shared helper together with the dispatcher's current ad
            // positions.
            statisticsSender.report(dispatcher.getAdPositions(), allEntities, false, params, videoAdHelper);
        }
    }

    @Override
    public List<NewsEntity> filterAds(List<NewsEntity> adsEntities, List<ADPositionInfo> adPositions) {
        return videoAdHelper.filterAds(adsEntities, adPositions);
    }

    /**
     * Only records the URL on the helper; no ad is requested here.
     */
    @Override
    public void onVideoEnd(String fromUrl) {
        videoAdHelper.setFromUrl(fromUrl);
    }
}

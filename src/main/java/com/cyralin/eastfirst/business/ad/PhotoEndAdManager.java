/*
 * Serves ads at the end of photo-gallery pages using a single "photoend" AdLoader (type
 * "APHOTOEND", code 108), an AdDispatcher bound to it, and an AdModel that posts statistics. When
 * the "profit_ori_imgs_in" preference is on, requestPhotoEndAd resets the dispatcher, dispatches a
 * request and refreshes the loader. getPhotoEndList then builds statistic parameters and asks the
 * loader for ads from the dispatcher's current source and position. pickAds passes the dispatched
 * ads through unchanged. For display, onAdExposed binds the ad's tag to its container view and may
 * post a "show" statistic. For ads without an SDK tag, onAdClick runs the GL click hook, then an
 * APK download or a navigation, and posts a "click" statistic.
 */
package com.cyralin.eastfirst.business.ad;

import android.content.Context;
import android.view.View;

import com.adsdk.core.tag.AdTag;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.convert.NumberUtils;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.ad.core.AdDispatcher;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloadNotifier;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DspNavigator;

import java.util.List;

public class PhotoEndAdManager implements AdDispatcher.AdDispatcherListener {
    private static PhotoEndAdManager instance;

    private AdLoader photoEndLoader;

    private AdDispatcher adDispatcher;

    private AdModel adModel;
    private Context context;

    public static PhotoEndAdManager getInstance(Context context) {
        if (null == instance) {
            synchronized (PhotoEndAdManager.class) {
                if (null == instance) {
                    instance = new PhotoEndAdManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private PhotoEndAdManager(Context context) {
        this.context = context;

        // The loader and the AdModel are built with AppUtils.getAppContext() rather than with the
        // context passed in.
        photoEndLoader = new AdLoader(AppUtils.getAppContext(), "photoend", null, "APHOTOEND", 108);

        adDispatcher = new AdDispatcher(context, this, photoEndLoader);

        adModel = new AdModel(AppUtils.getAppContext());

    }

    /**
     * 图集终页广告
     */
    public List<NewsEntity> getPhotoEndList(String fr_url,int adpgnum,String newstype) {

        DspAdStatistToServerParams adStatistToServerParams = new DspAdStatistToServerParams();
        adStatistToServerParams.setFr_url(fr_url);
        adStatistToServerParams.setAdpgnum(adpgnum);
        adStatistToServerParams.setNewstype(newstype);
        // from and fr_url carry the same value, idx is fixed at "1", and pgnum is the text form of
        // adpgnum; for example, adpgnum 3 gives pgnum "3".
        adStatistToServerParams.setFrom(fr_url);
        adStatistToServerParams.setIdx("1");
        adStatistToServerParams.setPgnum(String.valueOf(adpgnum));

        // The result depends on the source and position that the dispatcher holds from the most
        // recent dispatch.
        return photoEndLoader.requestAds(adDispatcher.getAdSource(), adDispatcher.getAdPosition(), adStatistToServerParams);
    }

    public void requestPhotoEndAd(String url,int adpgnum,String newstype) {

        boolean isPhotoEndAdOn = PreferenceUtils.getBoolean(context, "profit_ori_imgs_in", false);
        if (isPhotoEndAdOn) {
            adDispatcher.reset();
            // The page url is passed in the position slot, and no listener is given.
            adDispatcher.dispatch("photoend", newstype, url, String.valueOf(adpgnum), "APHOTOEND", 108, null);

            // refreshAds checks the same preference again before it refreshes the loader.
            refreshAds();
        }
    }

    @Override
    public List<NewsEntity> pickAds(List<NewsEntity> ads, List<ADPositionInfo> positions) {
        // Returns the dispatched list unchanged, with no selection.
        return ads;
    }

    @Override
    public void onPositionChanged(String position) {
        photoEndLoader.onPositionChanged(position);
    }


    public void onAdClick(NewsEntity info, View view, String fr_url, AdLocationInfo adLocationInfo) {
        if (info == null) {
            return;
        }
        AdTag adTag = info.getAdTag();
        // An SDK-tagged ad that is already bound to this view gets no action from this method.
        if (adTag != null && adTag.isBoundTo(view)) {

        } else {
            // Entities whose isadv is not "1" are ignored.
            if (!"1".equals(info.getIsadv())) {
                return;
            }

            // A tagged ad that is not bound to this view also falls through with no action.
            if (adTag == null) {
                //这里需要做跳转处理
                int hotnews = NumberUtils.toInt(info.getHotnews());
                int isJian = NumberUtils.toInt(info.getIsJian());
                int isvideo = NumberUtils.toInt(info.getIsvideo());

                int miniimgSize = 0;
                if (null != info.getMiniimg()) {
                    miniimgSize = info.getMiniimg().size();
                }

                // Builds the page info that the GL click hook and the navigator consume, filling
                // unused fields with zeros and empty strings.
                TopNewsInfo topNewsInfo = new TopNewsInfo(info.getDate(), 0, info.getLbimg(), info.getMiniimg(), miniimgSize,
                        "", info.getSource(), "", info.getTopic(), info.getType(), info.getUrl(), hotnews, 0, isJian, isvideo, info.getRecommendtype(), "", info.getPreload());
                topNewsInfo.setIsadv(info.getIsadv());
                topNewsInfo.setIstuji(info.getIstuji());
                topNewsInfo.setPicnums(info.getPicnums());
                topNewsInfo.setComment_count(info.getComment_count());
                topNewsInfo.setEast(info.getEast());
                // GL广告可自行处理点击
                if (AdEntityChecker.isGlAd(info)) {
                    GLAdTag glAdTag = info.getGlAdTag();
                    if (glAdTag != null) {
                        // If the GL tag intercepts the click, the method returns before any
                        // download, navigation or click statistic.
                        boolean isIntercepted = glAdTag.handleClick(null, topNewsInfo, "photoend", adLocationInfo);
                        if (isIntercepted) {
                            return;// 点击不做跳转
                        }
                    }
                }
                // apk广告直接开始下载
                if (AdEntityChecker.isApkDownload(info)) {
                    ApkDownloadNotifier.getInstance(context).download(context, info.getPackagename(), AdEntityChecker.getDownloadUrl(info));
                } else {
                    DspNavigator.navigate(context, info.getUrl(), topNewsInfo, "photoend", "from_dsp");
                }
                // The click statistic is posted after the download or navigation has started; page
                // number and index are sent as strings.
                adModel.postStatistToServer("click", fr_url, info.getUrl(), info.getAdv_id(),
                        info.getAccurateurl(), "photoend",""+ info.getAdInPageNum(), "" + info.getAdidx(), null);
            }
        }
    }

    public void refreshAds() {
        boolean isPhotoEndAdOn = PreferenceUtils.getBoolean(context, "profit_ori_imgs_in", false);
        if (isPhotoEndAdOn) {
            photoEndLoader.refresh();
        }

    }

    /** 图集终页广告--曝光
     */
    public void onAdExposed(final NewsEntity info, final View view ,String fr_url) {
        // Unlike onAdClick, there is no null check here, so info must not be null.
        AdTag adTag = info.getAdTag();
        if (adTag != null) {
            adTag.setAdContainer(view);
        }
        // The GL container is bound only when the ad has no SDK tag.
        if (AdEntityChecker.isGlAd(info) && adTag == null) {
            // GL广告展示时绑定容器view
            GLAdTag glAdTag = info.getGlAdTag();
            if (glAdTag != null) {
                glAdTag.setAdContainer(view);
            }
        }
        // The "show" statistic is posted only for exposable ads without an SDK tag; tagged ads
        // post nothing from here.
        if (AdEntityChecker.isExposable(info) && adTag == null) {
            postStatistic("show", info, fr_url, "photoend");
        }
    }

    public void postStatistic(String action, NewsEntity ad, String fr, String page) {
        adModel.postStatistToServer(action, fr, ad.getUrl(), ad.getAdv_id(),
                ad.getAccurateurl(), page,""+ ad.getAdInPageNum(), "" + ad.getAdidx(), null);
    }



}

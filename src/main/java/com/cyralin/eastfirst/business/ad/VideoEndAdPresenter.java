/*
 * Drives the ad shown after a video ends: requestAd asks VideoEndAdManager to load with the
 * source, page tag and position from setAdParams, and onAdLoaded keeps the result as currentNews
 * and binds it to the view when it has exactly one lbimg entry. When playback finishes the ad is
 * shown and its impression reported, or the no-ad ending is shown instead. Clicks and downloads
 * branch on the entity: ads whose isdsp is not "1" are first offered to their GLAdTag, otherwise
 * the presenter navigates with DspNavigator and posts a "click" statistic. Download callbacks act
 * only while the ad they were made for is still currentNews.
 */
package com.cyralin.eastfirst.business.ad;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.convert.NumberUtils;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.video.view.widget.VideoEndAdView;
import com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloadNotifier;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DspNavigator;

import java.io.File;

public class VideoEndAdPresenter implements VideoEndAdManager.AdLoadListener {


    public VideoEndAdPresenter(Context context, VideoEndAdView view) {
        this.context = context;
        this.adView = view;

        // The binder over the view supplies the location info sent with GL click and impression
        // reports.
        locationHelper = new AdBinder(view);
    }

    public void requestAd() {
        // Cleared first so a stale ad cannot be shown or clicked if the new load brings nothing
        // usable; call setAdParams beforehand or the source and tag stay null and the position 0.
        currentNews = null;
        VideoEndAdManager.getInstance(context).loadAds(this, adSource, pageTag, adPosition);
    }

    public void setAdParams(String source, String pageTag, int position) {
        adSource = source;
        this.pageTag = pageTag;
        adPosition = position;
    }

    private void handleAdClick(NewsEntity newsEntity) {

        // Only entities whose isadv is "1" are handled; null or non-ad entities are ignored.
        if (newsEntity == null || !"1".equals(newsEntity.getIsadv())) {
            return;
        }

        int hotnews = NumberUtils.toInt(newsEntity.getHotnews());
        int isJian = NumberUtils.toInt(newsEntity.getIsJian());
        int isVideo = NumberUtils.toInt(newsEntity.getIsvideo());
        int miniimgSize = newsEntity.getMiniimg() != null ? newsEntity.getMiniimg().size() : 0;
        // The entity is copied into a TopNewsInfo, with fixed 0 and empty-string fields, because
        // that is the form GLAdTag and DspNavigator take.
        TopNewsInfo topNewsInfo = new TopNewsInfo(newsEntity.getDate(), 0, newsEntity.getLbimg(), newsEntity.getMiniimg(),
                miniimgSize, "", newsEntity.getSource(), "",
                newsEntity.getTopic(), newsEntity.getType(), newsEntity.getUrl(), hotnews, 0, isJian, isVideo, newsEntity.getRecommendtype(), "", newsEntity.getPreload());
        topNewsInfo.setIsadv(newsEntity.getIsadv());
        topNewsInfo.setIstuji(newsEntity.getIstuji());
        topNewsInfo.setPicnums(newsEntity.getPicnums());
        topNewsInfo.setComment_count(newsEntity.getComment_count());
        topNewsInfo.setEast(newsEntity.getEast());

        if (!"1".equals(newsEntity.getIsdsp())) {   //广联的广告点击事件处理
            GLAdTag glAdTag = newsEntity.getGlAdTag();
            AdLocationInfo locationInfo = locationHelper == null ? null : locationHelper.getAdLocationInfo();
            // A true result from the tag ends the click here, so no server navigation or "click"
            // statistic follows; a missing tag or a false result falls through to the server path.
            if (glAdTag != null && glAdTag.handleClick(null, topNewsInfo, "videoend", locationInfo, createDownloadCallback(currentNews))) {
                return;//广联广告交给广联SDK处理广告
            }
        }
        // 服务器广告处理
        DspNavigator.navigate(context, newsEntity.getUrl(), topNewsInfo, "videoend", "from_dsp");

        VideoEndAdManager.getInstance(context).postStatistic("click", newsEntity, pageTag, "videoend");
    }

    public void clickAd() {
        handleAdClick(currentNews);
    }

    public void downloadAd() {
        // Only downloadable ads (isdownload "1") act: GL ads with a url take the full click path,
        // DSP ads with a download url post "click" and start the APK download; any other case does
        // nothing.
        if (currentNews != null && "1".equals(currentNews.getIsdownload())) {
            if (AdEntityChecker.isGlAd(currentNews) && !TextUtils.isEmpty(currentNews.getUrl())) {
                handleAdClick(currentNews);
            } else if (AdEntityChecker.isDspAd(currentNews) && !TextUtils.isEmpty(currentNews.getDownloadurl())) {
                VideoEndAdManager.getInstance(context).postStatistic("click", currentNews, pageTag, "videoend");
                ApkDownloadNotifier.getInstance(context)
                        .downloadApk(context, currentNews.getPackagename(), currentNews.getDownloadurl(), null, createDownloadCallback(currentNews));
            }
        }
    }

    private ApkDownloadNotifier.NotifyListener createDownloadCallback(NewsEntity newsEntity) {
        // Example: a GL ad with url U yields a callback watching U, a DSP ad with downloadurl D
        // one watching D; anything else, including a non-downloadable ad, yields null.
        return AdEntityChecker.isGlAd(newsEntity) && "1".equals(newsEntity.getIsdownload()) && !TextUtils.isEmpty(newsEntity.getUrl())
                ? new DownloadCallback(newsEntity.getUrl())
                : (AdEntityChecker.isDspAd(newsEntity) && "1".equals(newsEntity.getIsdownload()) && !TextUtils.isEmpty(newsEntity.getDownloadurl())) ? new DownloadCallback(newsEntity.getDownloadurl()) : null;
    }

    public void reportAdShow(NewsEntity newsEntity) {
        if (newsEntity == null || !"1".equals(newsEntity.getIsadv())) {
            return;
        }

        if (!"1".equals(newsEntity.getIsdsp())) {   //广联广告的展示上报
            GLAdTag glAdTag = newsEntity.getGlAdTag();
            if (glAdTag != null) {
                // A non-DSP ad without a GLAdTag reports no impression at all.
                glAdTag.report(1, locationHelper == null ? null : locationHelper.getAdLocationInfo());
            }
        } else {
            // DSP impressions go through postStatistic with the action "show".
            VideoEndAdManager.getInstance(context).postStatistic("show", newsEntity, pageTag, "videoend");
        }
    }

    public void onPlayFinished() {
        // Repeats the single-lbimg check from onAdLoaded and also asks the view whether it can
        // show an ad at this moment.
        if (adView.canShowAd() && currentNews != null
                && currentNews.getLbimg() != null && currentNews.getLbimg().size() == 1) {
            adView.showAd();
            reportAdShow(currentNews);
        } else {
            adView.hideAd();
            adView.showEndWithoutAd();
        }
    }


    /**
     * Holds the URL it was created for so late events from an older ad's download are dropped.
     */
    private class DownloadCallback implements ApkDownloadNotifier.NotifyListener {

        private String downloadUrl;

        @Override
        public void onProgress(int progress) {
            if (isCurrentUrl()) {
            }
        }

        @Override
        public void onSuccess() {
            if (isCurrentUrl()) {
                // The APK path is rebuilt from currentNews's download url: its file name plus
                // ".apk", under the external storage root.
                String fileName = AppInfo.getFileNameFromUrl(currentNews.getDownloadurl()) + ".apk";
                String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
                adView.onApkDownloaded(apkPath);
            }
        }

        @Override
        public void onFailure() {
            if (isCurrentUrl()) {
            }
        }

        public DownloadCallback(String url) {
            downloadUrl = url;
        }

        // 回调只对当前展示的广告生效
        boolean isCurrentUrl() {
            // Matches either url or downloadurl, so callbacks built from a GL url and from a DSP
            // download url both match; with no current ad or an empty stored url the answer is
            // false.
            return currentNews != null && !TextUtils.isEmpty(downloadUrl) && (downloadUrl.equals(currentNews.getUrl()) || downloadUrl.equals(currentNews.getDownloadurl()));
        }
    }

    public void installApk(String filePath) {
        File file = new File(filePath);
        // Installation is attempted only when the file is present, using the global app context
        // rather than the presenter's.
        if (file.exists()) {
            AppInfo.installApk(AppUtils.getContext(), filePath);
        }
    }

    public void openInstalledApp() {
        // Opens the app by the ad's package name, only for downloadable ads.
        if (currentNews != null && "1".equals(currentNews.getIsdownload())) {
            AppInfo.openApp(AppUtils.getContext(), currentNews.getPackagename());
        }
    }

    @Override
    public void onAdLoaded(NewsEntity newsEntity) {

        // Entities without exactly one lbimg entry are ignored, leaving currentNews as requestAd
        // set it (null).
        if (newsEntity != null
                && newsEntity.getLbimg() != null && newsEntity.getLbimg().size() == 1) {
            this.currentNews = newsEntity;
            adView.bindAd(newsEntity);
        }
    }


    private Context context;

    private AdBinder locationHelper;

    private String adSource;
    private String pageTag;
    private int adPosition;

    private VideoEndAdView adView;

    /**
     * Set only by onAdLoaded and cleared by requestAd; read by clicks, downloads, impression
     * reports and download callbacks.
     */
    private NewsEntity currentNews;
}

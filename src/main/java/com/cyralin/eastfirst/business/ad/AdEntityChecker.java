package com.cyralin.eastfirst.business.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.DspNavigator;

import java.util.List;

/**
 * Rules on ad items of the news lists: what kind of ad an item is, where its download and picture
 * are, its logo and container, and what a tap on it does (report the click, then open its page).
 * An ad has isadv "1"; a DSP ad also isdsp "1"; any other ad comes from the partner network (GL).
 */
public class AdEntityChecker {

    private static final String VIDEO_AD_ACTIVITY = "com.cyralin.eastfirst.business.ad.view.VideoDownloadWebViewActivity";
    /** GLAdTag report type of a click. */
    private static final int REPORT_CLICK = 2;

    public static boolean isAdEntity(NewsEntity entity) {
        return entity != null && ("1".equals(entity.getIsadv()) || entity.getAdTag() != null
                || entity.getDspAdTag() != null || entity.getGlAdTag() != null);
    }

    public static boolean isDspAd(NewsEntity entity) {
        return entity != null && "1".equals(entity.getIsdsp());
    }

    public static boolean isGlAd(NewsEntity entity) {
        return entity != null && "1".equals(entity.getIsadv()) && !"1".equals(entity.getIsdsp());
    }

    public static boolean isDownloadAd(NewsEntity entity) {
        return entity != null && "1".equals(entity.getIsdownload());
    }

    /** A download ad whose file address is known. */
    public static boolean isApkDownload(NewsEntity entity) {
        return isDownloadAd(entity) && !TextUtils.isEmpty(getDownloadUrl(entity));
    }

    /** The file of a download ad: its download url, else (partner ads) its url. */
    public static String getDownloadUrl(NewsEntity entity) {
        if (entity == null) {
            return null;
        }
        return TextUtils.isEmpty(entity.getDownloadurl()) ? entity.getUrl() : entity.getDownloadurl();
    }

    /** The first big picture, else the first small one. */
    public static String getAdImageUrl(NewsEntity entity) {
        String src = firstSrc(entity.getLbimg());
        return src != null ? src : firstSrc(entity.getMiniimg());
    }

    private static String firstSrc(List<Image> images) {
        if (images == null) {
            return null;
        }
        for (Image image : images) {
            if (image != null && !TextUtils.isEmpty(image.getSrc())) {
                return image.getSrc();
            }
        }
        return null;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Whether the app itself reports the showing of the ad. */
    public static boolean isExposable(NewsEntity entity) {
        return isAdEntity(entity);
    }

    /** A tap on the download button of an ad is reported as its click. */
    public static boolean shouldReportClick(NewsEntity entity) {
        return isAdEntity(entity) && isDownloadAd(entity);
    }

    /** Shows the logo of the ad's origin, or hides it for an item that is no ad. */
    public static void bindAdLogo(ImageView logo, NewsEntity entity) {
        if (logo == null) {
            return;
        }
        if (entity != null && entity.getDspAdTag() != null) {
            entity.getDspAdTag().setAdOriginIcon(logo.getContext(), logo);
        } else if (entity != null && entity.getGlAdTag() != null) {
            entity.getGlAdTag().setAdOriginIcon(logo.getContext(), logo);
        } else {
            logo.setVisibility(isAdEntity(entity) ? View.VISIBLE : View.GONE);
        }
    }

    /** Ties the ad's tag to the view the ad is shown in. */
    public static void bindAdView(NewsEntity entity, View view) {
        DspAdTag dspAdTag = entity.getDspAdTag();
        if (dspAdTag != null) {
            dspAdTag.setAdContainer(view);
        }
        GLAdTag glAdTag = entity.getGlAdTag();
        if (glAdTag != null) {
            glAdTag.setAdContainer(view);
        }
    }

    public static void reportClick(NewsEntity entity, TitleInfo titleInfo, Context context, View view,
                                   String page, AdLocationInfo locationInfo) {
        GLAdTag glAdTag = entity.getGlAdTag();
        if (glAdTag != null) {
            glAdTag.report(REPORT_CLICK, locationInfo);
        } else if (isDspAd(entity)) {
            new AdModel(context).postStatistToServer("click", page, entity.getUrl(), entity.getAdv_id(),
                    entity.getAccurateurl(), page, "" + entity.getAdInPageNum(), "" + entity.getAdidx(), null);
        }
    }

    /**
     * Reports the click; unless reportOnly (the download button already acted), opens the ad's
     * page.
     */
    public static void handleAdClick(NewsEntity entity, TitleInfo titleInfo, Context context, View view,
                                     boolean reportOnly, String page, AdLocationInfo locationInfo) {
        reportClick(entity, titleInfo, context, view, page, locationInfo);
        if (!reportOnly && !TextUtils.isEmpty(entity.getUrl())) {
            DspNavigator.openDspPage(context, entity.getUrl(), null, page, "from_dsp");
        }
    }

    /** Reports the click of a video ad; unless reportOnly, opens its landing page with the video. */
    public static void handleVideoAdClick(Context context, NewsEntity entity, TitleInfo titleInfo, View view,
                                          boolean canVideoPlay, boolean reportOnly, String page,
                                          AdLocationInfo locationInfo) {
        reportClick(entity, titleInfo, context, view, page, locationInfo);
        if (reportOnly) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, VIDEO_AD_ACTIVITY);
        intent.putExtra("url", entity.getUrl());
        intent.putExtra("from", page);
        intent.putExtra("adNewsEntity", entity);
        intent.putExtra("titleInfo", titleInfo);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

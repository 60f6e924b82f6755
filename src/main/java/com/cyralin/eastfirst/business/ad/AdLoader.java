package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad pool of the article and gallery pages (hot news, middle, bottom, photo end).
 */
public class AdLoader extends AdPool {

    private NewsEntity shown;

    public AdLoader(Context context, String key, Object extra, String adType, int slot) {
        super(context, key, extra, adType, slot);
    }

    /**
     * @return a list holding the first of the ads, empty for none
     */
    public static List<NewsEntity> selectFirst(List<NewsEntity> list) {
        List<NewsEntity> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            result.add(list.get(0));
        }
        return result;
    }

    /**
     * @return a list holding the last of the ads, empty for none
     */
    public static List<NewsEntity> selectLast(List<NewsEntity> list) {
        List<NewsEntity> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            result.add(list.get(list.size() - 1));
        }
        return result;
    }

    public List<NewsEntity> pickAds(List<NewsEntity> list, List<ADPositionInfo> positions) {
        return filterAds(list, positions);
    }

    /**
     * Takes the next ad to show.
     */
    public NewsEntity nextAd() {
        shown = takeCachedAd();
        return shown;
    }

    /**
     * Counts the head ad as shown elsewhere: it leaves the pool.
     */
    public void markShown() {
        shown = takeCachedAd();
    }

    /**
     * Takes the pooled ads for a page, each GL ad tagged with the page's statistics parameters.
     */
    public List<NewsEntity> requestAds(List<ADPositionInfo> source, String position, DspAdStatistToServerParams params) {
        List<NewsEntity> result = takeAll();
        for (NewsEntity ad : result) {
            attachTag(ad, params);
        }
        return result;
    }
}

package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.eastfirst.business.ad.params.AdReportParams;
import com.cyralin.eastfirst.business.ad.params.AdRequestParams;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Entry of the ad network for the screens. The ad network itself cannot be had: this is its plain
 * stand-in. It fills no ads into a list, and an ad request answers at once that none came, so the
 * screens go on without ads.
 */
public class AdHelper {

    /** Told when an ad request has ended; true when ads came. */
    public interface AdListener {
        void onAdLoaded(boolean result);
    }

    private static AdHelper instance;

    public static synchronized AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    public static void refresh(Context context) {
        getInstance(context).refresh();
    }

    /** Renews the cached ads (none are cached). */
    public void refresh() {
    }

    /** Puts the cached ads into the list at their places (none are cached). */
    public void loadAds(List<NewsEntity> list, AdRequestParams params) {
    }

    /** Asks for the ads of a page and tells the listener. */
    public void reportAdClick(AdReportParams params, AdListener listener) {
        if (listener != null) {
            listener.onAdLoaded(false);
        }
    }
}

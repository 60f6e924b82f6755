package com.cyralin.eastfirst.business.ad.core;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.VideoAdHelper;

/**
 * One video page's ad request, reusable with the latest callback.
 */
public class AdRequestHandler {

    private final AdDispatcher dispatcher;
    private AdHelper.AdListener callback;

    /** Hands a result to the listener set last, not the one set when the request was made. */
    private final AdHelper.AdListener forward = new AdHelper.AdListener() {
        @Override
        public void onAdLoaded(boolean result) {
            if (callback != null) {
                callback.onAdLoaded(result);
            }
        }
    };

    public AdRequestHandler(AdDispatcher dispatcher, VideoAdHelper helper, AdHelper.AdListener callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void setCallback(AdHelper.AdListener callback) {
        this.callback = callback;
    }

    public void request(String newstype, String docid, String fromUrl, String infotype, String link, int pagenum) {
        dispatcher.dispatch("videodetail", newstype, fromUrl, String.valueOf(pagenum), forward);
    }
}

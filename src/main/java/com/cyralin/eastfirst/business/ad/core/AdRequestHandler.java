package com.cyralin.eastfirst.business.ad.core;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.VideoAdHelper;

/**
 * One ad position's request, reusable with the latest callback.
 */
public class AdRequestHandler {

    private final AdDispatcher dispatcher;
    private final AdPool pool;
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

    public AdRequestHandler(AdDispatcher dispatcher, AdPool pool, AdHelper.AdListener callback) {
        this.dispatcher = dispatcher;
        this.pool = pool;
        this.callback = callback;
    }

    public void setCallback(AdHelper.AdListener callback) {
        this.callback = callback;
    }

    public void setListener(AdHelper.AdListener listener) {
        setCallback(listener);
    }

    /**
     * A video page's handler (over a video pool) is called with (newstype, docid, fromUrl, infotype,
     * link, pagenum); the others with (from, type, position, pgnum, adType, slot).
     */
    public void request(String from, String type, String position, String pgnum, String adType, int slot) {
        if (pool instanceof VideoAdHelper) {
            dispatcher.dispatch("videodetail", from, position, String.valueOf(slot), forward);
            return;
        }
        dispatcher.dispatch(from, type, position, pgnum, adType, slot, forward);
    }
}

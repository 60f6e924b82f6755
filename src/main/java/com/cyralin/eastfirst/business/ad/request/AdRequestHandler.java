package com.cyralin.eastfirst.business.ad.request;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdLoader;

/**
 * One article position's ad request, reusable with the latest callback.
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

    public AdRequestHandler(AdDispatcher dispatcher, AdLoader loader, AdHelper.AdListener callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void setCallback(AdHelper.AdListener callback) {
        this.callback = callback;
    }

    public void request(String from, String type, String position, String pgnum, String adType, int slot) {
        dispatcher.dispatch(from, type, position, pgnum, adType, slot, forward);
    }
}

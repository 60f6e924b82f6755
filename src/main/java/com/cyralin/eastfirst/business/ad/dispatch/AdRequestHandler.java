package com.cyralin.eastfirst.business.ad.dispatch;

import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.AdPool;

/**
 * One ad position's request, reusable with the latest listener.
 */
public class AdRequestHandler {

    private final AdDispatcher dispatcher;
    private AdHelper.AdListener listener;

    /** Hands a result to the listener set last, not the one set when the request was made. */
    private final AdHelper.AdListener forward = new AdHelper.AdListener() {
        @Override
        public void onAdLoaded(boolean result) {
            if (listener != null) {
                listener.onAdLoaded(result);
            }
        }
    };

    public AdRequestHandler(AdDispatcher dispatcher, AdPool pool, AdHelper.AdListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    public void setListener(AdHelper.AdListener listener) {
        this.listener = listener;
    }

    public void request(String from, String type, String position, String pgnum, String adType, int slot) {
        dispatcher.dispatch(from, type, position, pgnum, adType, slot, forward);
    }
}

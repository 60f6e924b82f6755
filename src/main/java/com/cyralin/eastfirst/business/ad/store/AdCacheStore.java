package com.cyralin.eastfirst.business.ad.store;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.common.domain.model.AdModel;

/**
 * Source of the ads to pre-cache: asks the ad server for the list slot's ads.
 */
public class AdCacheStore {

    private final Context context;

    public AdCacheStore(Context context) {
        this.context = context;
    }

    public void subscribe(BaseAsyncTask subscriber) {
        new AdModel(context).getAdFromServer("precache", "", "", "1", "ALIST", 101, subscriber);
    }
}

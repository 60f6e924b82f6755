/*
 * Keeps an in-memory list of ad entities, each tagged with a position string, and hands them out
 * one position at a time. When the "pre_adv" preference is on, loadCacheAds subscribes the inner
 * AdDataSubscriber to AdCacheStore and reads persisted ads from CacheAdDao on a background thread.
 * A fresh ad list delivered to the subscriber replaces the in-memory list, clears the persisted
 * cache and is passed on to AdDataPipeline. getAdForPosition rotates through the ads for each
 * position, using positionIndex to remember which list index it returned last.
 */
package com.cyralin.eastfirst.business.ad;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.bean.CacheADInfo;
import com.cyralin.eastfirst.business.ad.pipeline.AdDataPipeline;
import com.cyralin.eastfirst.business.ad.cache.CacheAdDao;
import com.cyralin.eastfirst.business.ad.store.AdCacheStore;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告缓存管理器（预加载）
 */
public class AdCacheManager {
    private static AdCacheManager instance;
    private Context context;

    /**
     * Starts as null and is filled either by the background DAO read or by the subscriber's
     * onCompleted, whichever runs.
     */
    private List<NewsEntity> cachedAds;
    /**
     * Maps a position string to the list index of the ad last returned for it, which drives the
     * rotation in getAdForPosition.
     */
    private HashMap<String, Integer> positionIndex = new HashMap<>();

    private AdCacheStore adCacheStore;

    private AdCacheManager(Context context) {
        this.context = context;
        adCacheStore = new AdCacheStore(context);
    }

    public static AdCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not keep the
                    // caller's context.
                    instance = new AdCacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void loadCacheAds() {
        // Defaults to false, so nothing is subscribed or read until the preference has been set.
        boolean preCacheOn = PreferenceUtils.getBoolean(context, "pre_adv", false);
        if (preCacheOn) {
            // The subscriber gets a null listener, so its onCompleted notifies no one.
            adCacheStore.subscribe(new AdDataSubscriber(null));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<CacheADInfo> caches = CacheAdDao.getInstance(context).getAll();
                    if (caches != null) {
                        // An existing list is kept and the persisted ads are appended to it,
                        // including a list the subscriber has already installed.
                        if (cachedAds == null) {
                            cachedAds = new ArrayList<>();
                        }
                        for (int i = 0; i < caches.size(); i++) {
                            CacheADInfo cacheADInfo = caches.get(i);
                            if (cacheADInfo != null) {
                                NewsEntity ad = cacheADInfo.getAdNewsEntity();
                                if (ad != null) {
                                    cachedAds.add(ad);
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    public NewsEntity getAdForPosition(String position) {
        NewsEntity result = null;

        // A null or empty position always yields null, as does a list that has not been loaded.
        if (position != null && !position.equals("")) {
            if (cachedAds != null) {
                NewsEntity ad = null;
                int index = 0;
                // Rotation example with ad positions [A, B, A, A] and position A: the first call
                // stores 0 and returns index 0, the second returns index 2 and the third returns
                // index 3. On the fourth call no match lies past 3, so the loop ends and the code
                // below resets the index to 0 and returns the first match.
                for (int i = 0; i < cachedAds.size(); i++) {
                    ad = cachedAds.get(i);
                    if (ad != null && position.equals(ad.getPosition())) {
                        // Remembers the first match so there is a wrap-around value when no later
                        // match exists.
                        if (result == null) {
                            index = i;
                            result = ad;
                        }
                        // For a position not seen before, the first match is returned and
                        // recorded.
                        if (!positionIndex.containsKey(position)) {
                            positionIndex.put(position, i);
                            return ad;
                        } else {
                            if (i > positionIndex.get(position)) {
                                positionIndex.put(position, i);
                                return ad;
                            }
                        }
                    }
                }
                // 没有更靠后的广告时从第一个匹配的广告重新开始
                if (result != null) {
                    // Wraps around: the stored index is set back to the first match, so the next
                    // call goes on from the match after it.
                    positionIndex.put(position, index);
                }
            }
        }

        return result;
    }


    /**
     * Receives fetched ad data from AdCacheStore: doInBackground stores the payload and
     * onCompleted applies it to the manager's cache.
     */
    class AdDataSubscriber extends BaseAsyncTask {
        private AdHelper.AdListener callback;
        private InformationEntity information;

        @Override
        public boolean doInBackground(Object o) {
            // The incoming object is cast without a check, so any payload that is not an
            // InformationEntity throws ClassCastException.
            return setInformation((InformationEntity) o);
        }

        public AdDataSubscriber(AdHelper.AdListener callback) {
            this.callback = callback;
        }

        public boolean setInformation(InformationEntity information) {
            this.information = information;
            return true;
        }

        @Override
        public void onCompleted() {
            // A null payload does nothing, and in that case the listener is not called either.
            if (this.information != null) {
                List<NewsEntity> ads = information.getData();

                // An empty or null list leaves both the in-memory ads and the persisted ads as
                // they were.
                if (ads != null && ads.size() > 0) {
                    cachedAds = ads;

                    // The persisted ads are deleted only after the new list has been installed in
                    // memory.
                    CacheAdDao.getInstance(context).deleteAllCacheAds();

                    AdDataPipeline.getInstance(context).dispatch(ads, 2);
                }

                // The listener receives true whenever a payload arrived, even if it held no ads.
                if (callback != null) {
                    callback.onAdLoaded(true);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    }
}

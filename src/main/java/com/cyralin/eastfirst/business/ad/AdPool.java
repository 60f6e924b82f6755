package com.cyralin.eastfirst.business.ad;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.ad.bean.ADPositionInfo;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pool of ads fetched from the ad server for one slot (key, ad type, slot id). Dispatchers fill it
 * with the ads their listener keeps; senders and managers take ads out of it for a page.
 */
public class AdPool {

    protected final Context context;
    protected final String key;
    protected final String adType;
    protected final int slot;
    protected final List<NewsEntity> ads = new ArrayList<>();
    protected String fromUrl = "";
    protected String position = "";

    public AdPool(Context context, String key, Object extra, String adType, int slot) {
        this.context = context;
        this.key = key;
        this.adType = adType;
        this.slot = slot;
    }

    public String getAdType() {
        return adType;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * Asks the ad server for this slot's ads and keeps them all.
     */
    public void load() {
        fetch(key, "", TextUtils.isEmpty(position) ? fromUrl : position, "1", adType, slot, null, null);
    }

    /**
     * Replaces the pooled ads by fresh ones from the server.
     */
    public void refresh() {
        synchronized (ads) {
            ads.clear();
        }
        load();
    }

    public void release() {
        synchronized (ads) {
            ads.clear();
        }
    }

    /**
     * @return the ads among the given items (isadv "1"), in order
     */
    public List<NewsEntity> filterAds(List<NewsEntity> news, List<ADPositionInfo> positions) {
        List<NewsEntity> result = new ArrayList<>();
        if (news != null) {
            for (NewsEntity entity : news) {
                if (entity != null && "1".equals(entity.getIsadv())) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    public void addAds(List<NewsEntity> list) {
        if (list == null) {
            return;
        }
        synchronized (ads) {
            for (NewsEntity entity : list) {
                if (entity != null && !contains(entity.getAdv_id())) {
                    ads.add(entity);
                }
            }
        }
    }

    private boolean contains(String advId) {
        for (NewsEntity ad : ads) {
            if (advId != null && advId.equals(ad.getAdv_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the pooled ads whose adv_id is one of the comma separated ids.
     */
    public void removeAdById(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        List<String> idList = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id)) {
                idList.add(id.trim());
            }
        }
        synchronized (ads) {
            Iterator<NewsEntity> it = ads.iterator();
            while (it.hasNext()) {
                if (idList.contains(it.next().getAdv_id())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Takes the next pooled ad out of the pool, or null.
     */
    public NewsEntity takeCachedAd() {
        synchronized (ads) {
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }

    public List<NewsEntity> takeAll() {
        synchronized (ads) {
            List<NewsEntity> all = new ArrayList<>(ads);
            ads.clear();
            return all;
        }
    }

    public int size() {
        synchronized (ads) {
            return ads.size();
        }
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl == null ? "" : fromUrl;
    }

    public void onPositionChanged(String position) {
        this.position = position == null ? "" : position;
    }

    /**
     * Gives a GL (non DSP) ad its tag, built from the page's statistics parameters.
     */
    public void attachTag(NewsEntity ad, DspAdStatistToServerParams params) {
        if (ad != null && "1".equals(ad.getIsadv()) && !"1".equals(ad.getIsdsp()) && ad.getGlAdTag() == null) {
            ad.setGlAdTag(new GLAdTag(context, ad, params));
        }
    }

    /**
     * Requests ads from the ad server. The ads that the filter keeps (all of them without a filter)
     * go into the pool; the listener hears whether any arrived.
     */
    public void fetch(String from, String type, String position, String pgnum, String adType, int slot,
                      final AdFilter filter, final AdHelper.AdListener listener) {
        new AdModel(context).getAdFromServer(from, type, position, pgnum, adType, slot, new BaseAsyncTask<Object>() {
            private List<NewsEntity> received;

            @Override
            public boolean doInBackground(Object o) {
                if (o instanceof InformationEntity) {
                    received = ((InformationEntity) o).getData();
                }
                return received != null && !received.isEmpty();
            }

            @Override
            public void onNext(Object o) {
                if (received == null) {
                    doInBackground(o);
                }
            }

            @Override
            public void onCompleted() {
                List<NewsEntity> kept = received;
                if (kept != null && filter != null) {
                    kept = filter.filter(kept, positionsOf(kept));
                }
                addAds(kept);
                if (listener != null) {
                    listener.onAdLoaded(kept != null && !kept.isEmpty());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onAdLoaded(false);
                }
            }
        });
    }

    /**
     * The slots that the received ads name (position key and list index).
     */
    public static List<ADPositionInfo> positionsOf(List<NewsEntity> received) {
        List<ADPositionInfo> positions = new ArrayList<>();
        for (NewsEntity ad : received) {
            if (ad != null) {
                positions.add(new ADPositionInfo(ad.getPosition(), ad.getAdidx()));
            }
        }
        return positions;
    }

    /**
     * Inserts the pooled ads into a page's list at their adidx (ads past the end are appended) and
     * reports each inserted ad as shown.
     */
    public void insertInto(List<NewsEntity> newsList, DspAdStatistToServerParams params) {
        if (newsList == null) {
            return;
        }
        for (NewsEntity ad : takeAll()) {
            int index = Math.max(0, Math.min(ad.getAdidx(), newsList.size()));
            newsList.add(index, ad);
            attachTag(ad, params);
            if (ad.getGlAdTag() != null) {
                ad.getGlAdTag().report(1);
            } else if (params != null) {
                new AdModel(context).postStatistToServer("show", params.getFrom(), ad.getUrl(), ad.getAdv_id(),
                        ad.getAccurateurl(), params.getNewstype(), "" + ad.getAdInPageNum(), "" + ad.getAdidx(), null);
            }
        }
    }

    /**
     * The filter a dispatcher's listener applies to the received ads.
     */
    public interface AdFilter {
        List<NewsEntity> filter(List<NewsEntity> ads, List<ADPositionInfo> positions);
    }
}

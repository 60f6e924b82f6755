/*
 * Decides how many ads to splice into the news list from a profit figure, fetches ad items from
 * the server and hands the chosen ones to the NewsFragment, and reports ad shows and clicks.
 * updateProfit stores the profit and, when it allows at least one ad, starts a request. The
 * request's callback trims the returned items to the allowed count and calls onAdLoaded.
 * reportAdEventAt sends each event either through the item's GLAdTag or as a statistics post.
 */
package com.cyralin.eastfirst.common.presentation.comment;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.data.remote.api.AdInfoTask;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.view.fragemnt.NewsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter，负责广告插入和广告统计
 */
public class AdPresenter {


    private Context context;
    private int profit = 0;
    private List<NewsEntity> adList;
    /**
     * Checked before requesting and again when the response arrives, so calling disableAds between
     * the two drops the result.
     */
    private boolean adEnabled = false;
    private AdModel adModel;
    private int adCount;
    private NewsFragment newsView;

    /**
     * Static, so every instance shares it: profit units per ad. It starts at 3, and the load
     * callback lowers it to 2 when the server returns more than one item; nothing shown raises it
     * back.
     */
    public static int adInterval = 3;

    public AdPresenter(Context context, NewsFragment newsView) {
        this.context = context;
        this.newsView = newsView;
        this.adList = new ArrayList<NewsEntity>();
        adModel = new AdModel(context);
    }

    public void updateProfit(int profit) {
        this.profit = profit;
        // Integer division: profit 7 with interval 3 gives 2 ads, profit 2 gives 0, and a negative
        // profit gives 0 or less; both of the last two leave ads disabled.
        adCount = profit / adInterval;
        adEnabled = adCount > 0;

        if (adEnabled) {//请求网络广告
            adModel.getAdFromServer("open", null, null, null, "AOPEN", 100, adLoadCallback);
        }
    }

    public void disableAds() {
        adEnabled = false;
    }

    /**
     * doInBackground only stores the result, and onCompleted reads that stored value to do the
     * insertion.
     */
    private BaseAsyncTask<InformationEntity> adLoadCallback = new AdInfoTask() {
        InformationEntity informationEntity;

        @Override
        public boolean doInBackground(InformationEntity result) {
            return storeResult(result);
        }

        public boolean storeResult(InformationEntity informationEntity) {
            this.informationEntity = informationEntity;
            return true;
        }

        @Override
        public void onCompleted() {
            if (informationEntity != null) {
                List<NewsEntity> list = informationEntity.getData();
                if (list == null || list.size() == 0 || !adEnabled) {
                    return;
                }
                if (list.size() > 1) {
                    adInterval = 2;
                }
                // Recomputed because adInterval may have just changed. Profit 7 with three
                // returned items gives interval 2 and adCount 3, so count is min(3, 3) = 3.
                adCount = profit / adInterval;
                adList.clear();
                int count = adCount > list.size() ? list.size() : adCount;
                for (int i = 0; i < count; i++) {
                    adList.add(list.get(i));
                }
                newsView.onAdLoaded(adList);//插入广告
            }
        }
    };

    public void reportAdEvent(String action, NewsEntity adItem, String pgnum) {
        reportAdEventAt(action, adItem, pgnum, null);
    }

    public void reportAdEventAt(String action, NewsEntity adItem, String pgnum, AdLocationInfo adInfo) {
        if (adItem != null) {
            // Passes only when getIsadv() is "1" and getIsdsp() is not "1"; DSP items and non-ads
            // go straight to the statistics post.
            if (("1".equals(adItem.getIsadv()) || "1".equals(adItem.getIsdsp())) && !"1".equals(adItem.getIsdsp())) {
                // 非 DSP 广告，由 GLAdTag 上报
                GLAdTag adTag = adItem.getGlAdTag();
                if (adTag != null) {
                    // Only "click" and "show" return here; any other action, or an item without a
                    // tag, falls through to the server post.
                    if ("click".equals(action)) {
                        adTag.report(2, adInfo);//点击
                        return;
                    } else if ("show".equals(action)) {
                        adTag.report(1);//曝光
                        return;
                    }
                }
            }

            AdModel adModel = new AdModel(context);
            adModel.postStatistToServer(action, pgnum,
                    adItem.getUrl(), adItem.getAdv_id(), adItem.getAccurateurl(), "open", adItem.getAdInPageNum() + "", adItem.getAdidx() + "",
                    statCallback);
        }
    }


    /**
     * Both outcomes are ignored, so a failed statistics post is neither retried nor surfaced.
     */
    private Callback<SimpleHttpResposeEntity> statCallback = new Callback<SimpleHttpResposeEntity>() {

        @Override
        public void onResponse(Call<SimpleHttpResposeEntity> call, Response<SimpleHttpResposeEntity> response) {
        }


        @Override
        public void onFailure(Call<SimpleHttpResposeEntity> call, Throwable t) {
        }
    };
}

/*
 * Loads and pages the video list of one channel, described by a TitleInfo. Paging keys and
 * counters are saved to preferences per channel type after each non-empty page and read back in
 * the constructor. A per-type timestamp decides whether the cache is older than three hours.
 * loadVideos asks the model for the latest list and loads a video ad at the same time; the ad
 * callback and onDataLoaded share dataLoaded, adEmpty and newsList, so whichever runs second sends
 * the ad statistics. Page requests go through VideoPageSubscriber, which updates the paging state,
 * trims newsList to 20 items, caches it and calls the view according to the load mode.
 */
package com.cyralin.eastfirst.business.video.presentation.detail.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.VideoPlayAdManager;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.video.domain.model.VideoModel;
import com.cyralin.eastfirst.business.video.domain.model.impl.VideoModelImpl;
import com.cyralin.eastfirst.business.video.data.repository.VideoListRepository;
import com.cyralin.eastfirst.business.video.presentation.detail.VideoListContract;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.fragemnt.VideoListView;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频列表的Presenter逻辑
 */
public class VideoListPresenter implements VideoListContract {

    // 是否有数据
    private boolean dataLoaded;

    /**
     * upIndex and upPage grow with each refresh or mode-2 page; downIndex and downPage shrink with
     * each mode-1 page, as updatePaging shows.
     */
    private int upIndex = 0;
    // 下滑页包含的起始item index
    private int downIndex = 0;
    // 下滑的页码
    private int downPage = 0;
    private int upPage = 0;
    /**
     * Paging keys taken from the endkey and newkey of the last response; both are sent with every
     * page request and saved by saveState.
     */
    private String startKey = null;
    private String newsKey = null;

    // 加载页面时，请求追加的页参数pgnum
    private int pageNumber = 1;

    private int pageIndex = 0;

    /**
     * Set when the ad arrives before any list, so that onDataLoaded sends the ad statistics
     * instead.
     */
    private boolean adEmpty;

    /**
     * The refresh flag of the last onDataLoaded, reused by the ad callback to decide on
     * showRefreshing.
     */
    private boolean refreshing;

    private Context context;

    private VideoListView view;

    private VideoListRepository dataSource;

    // 栏目数据
    private TitleInfo titleInfo;

    private VideoModel videoModel;
    // 最近一次获取到的新闻列表
    private final List<NewsEntity> newsList;

    /**
     * restoreState runs last because its preference key needs titleInfo.
     */
    public VideoListPresenter(Context context, TitleInfo titleInfo, VideoListView view) {
        this.titleInfo = titleInfo;
        this.view = view;
        this.context = context;
        dataSource = new VideoListRepository();
        newsList = new ArrayList<>();
        videoModel = new VideoModelImpl();
        restoreState();
    }

    /**
     * 判断数据是否过期须刷新
     */
    public void refreshIfStale() {
        // Example: a type that was never loaded has a stored time of 0, so the elapsed time is the
        // whole current clock, far beyond the limit.
        if (isCacheExpired()) {
            // 显示刷新中的UI
            view.showRefreshing();
        }
    }

    /**
     * 加载数据
     */
    public void loadVideos(boolean showRefreshUI) {
        // The model's result reaches onDataLoaded through VideoRefreshSubscriber.
        videoModel.loadLatest(titleInfo, new VideoRefreshSubscriber(showRefreshUI));

        // The ad request runs alongside the list load and uses the current pageNumber as text.
        VideoPlayAdManager.getInstance(AppUtils.getContext())
                .loadNamedAd(AppUtils.getContext(), "videoplay",
                        titleInfo.getType(), "null", pageNumber + "", "AVIDEOPLAY", 101, new AdHelper.AdListener() {
                    @Override
                    public void onAdLoaded(boolean result) {
                        // Acts only before any page response; once VideoPageSubscriber has set
                        // dataLoaded, this callback does nothing.
                        if (!dataLoaded) {
                            // With a list already in hand, the statistics are sent and the list is
                            // shown; without one, adEmpty leaves that work to onDataLoaded.
                            if (newsList != null && newsList.size() > 0) {
                                DspAdStatistToServerParams params = new DspAdStatistToServerParams();
                                params.setFr_url(titleInfo.getName());
                                params.setAdpgnum(pageNumber);
                                params.setNewstype(titleInfo.getType());
                                params.setFrom(titleInfo.getType());
                                params.setPgnum(pageNumber + "");
                                if(!AdEntityChecker.isEmpty(newsList)){//非空
                                    VideoPlayAdManager.getInstance(context).sendStatistics(newsList, false, params);
                                }
                                view.setNews(newsList);
                                if (refreshing && isCacheExpired()) {
                                    view.showRefreshing();
                                }
                            } else {
                                adEmpty = true;
                            }
                        }
                    }
                });
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    public void onDataLoaded(final InformationEntity data, final boolean refresh) {
        // Runs on the UI thread because it touches the view; a null or empty result only shows the
        // refreshing state and leaves newsList unchanged.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data == null || data.getData() == null || data.getData().isEmpty()) {
                    view.showRefreshing();
                    return;
                }
                // newsList is replaced by the new data under its own lock.
                synchronized (newsList) {
                    newsList.clear();
                    newsList.addAll(data.getData());
                }
                refreshing = refresh;
                // With the preference off, the data is shown directly. With it on, newsList is
                // shown, after the statistics are sent if the ad callback came first.
                if (!PreferenceUtils.getBoolean(context, "profit_ori_xxl", false)) {
                    view.setNews(data.getData());
                    if (refresh && isCacheExpired()) {
                        view.showRefreshing();
                    }
                } else {
                    if (adEmpty) {
                        DspAdStatistToServerParams params = new DspAdStatistToServerParams();
                        params.setFr_url(titleInfo.getName());
                        params.setAdpgnum(pageNumber);
                        params.setNewstype(titleInfo.getType());
                        params.setFrom(titleInfo.getType());
                        params.setPgnum(pageNumber + "");
                        if(!AdEntityChecker.isEmpty(newsList)){//非空
                            VideoPlayAdManager.getInstance(context).sendStatistics(newsList, false, params);
                        }
                    }
                    view.setNews(newsList);
                    if (refresh && isCacheExpired()) {
                        view.showRefreshing();
                    }
                }
            }
        });
    }

    public void cacheList() {
        // Stores newsList together with the current paging keys through the model.
        videoModel.cacheVideos(newsList, titleInfo, startKey, newsKey);
    }

    /**
     * 加载上滑页面
     */
    public void loadUpPage() {
        // The mode comes from computePageMode, so an expired cache or a missing startKey turns
        // this into a full reload in mode 0.
        int columnType = titleInfo.getColumntype();
        int pageMode = computePageMode();
        setPageState(columnType, pageMode);
        requestPage(pageMode);
        VideoPlayAdManager.getInstance(context).loadAd(context, "videoplay", titleInfo.getType(),
                "null", pageNumber + "", "AVIDEOPLAY", 101, null);
    }

    /**
     * 加载下滑页面
     */
    public void loadDownPage() {
        int columnType = titleInfo.getColumntype();
        // Always uses mode 2; the ad request then uses the pageNumber that setPageState just set.
        setPageState(columnType, 2);
        requestPage(2);
        VideoPlayAdManager.getInstance(context).loadAd(context, "videoplay", titleInfo.getType(),
                "null", pageNumber + "", "AVIDEOPLAY", 101, null);
    }

    /**
     * 计算加载模式
     */
    public int computePageMode() {
        // Example: a fresh cache with startKey "k" gives 1, and a null startKey gives 0 whatever
        // the cache age.
        int pageMode = 0;
        if (isCacheExpired() || TextUtils.isEmpty(getStartKey())) {
            pageMode = 0;
        } else {
            pageMode = 1;
        }
        return pageMode;
    }

    /**
     * The page size is fixed at 20; the subscriber keeps columnType and mode so its callbacks know
     * which view method to call.
     */
    public void requestPage(int mode) {
        int columnType = titleInfo.getColumntype();
        String pagesize = "20";
        VideoPageSubscriber subscriber = new VideoPageSubscriber(columnType, mode);
        String newsType = titleInfo.getType();
        dataSource.loadPage(context, subscriber, newsType, pagesize, startKey, newsKey, pageNumber + "");
    }

    /**
     * 判断Cache是否已经过期
     */
    private boolean isCacheExpired() {
        String typeKey = titleInfo.getType();
        long savedValidTime = PreferenceUtils.getLong(AppUtils.getContext(), typeKey + "videoValidTime", 0L);
        long currentValidTime = System.currentTimeMillis();
        // 3 * 60 * 60 * 1000 = 10,800,000 ms; at exactly that age the cache still counts as valid,
        // because the test is strictly greater than.
        long elapsedTime = currentValidTime - savedValidTime;
        // 缓存有效时间为3小时
        return elapsedTime > 3 * 60 * 60 * 1000;
    }

    /**
     * @param pageMode   加载页面的方向标志，0：初次加载或者刷新，1：加载上滑页面，2：加在下滑页面
     */
    public void setPageState(int columntype, int pageMode) {
        // Mode 0 resets the same fields as resetState; mode 1 moves pageNumber to downPage, mode 2
        // moves it to upPage, and any other mode changes nothing.
        if (pageMode == 0) {
            startKey = null;
            downIndex = 0;
            upIndex = 0;
            downPage = -1;
            upPage = 1;
            pageIndex = 0;
            pageNumber = 1;
        } else if (pageMode == 1) {
            pageNumber = downPage;
            pageIndex = downIndex;
        } else if (pageMode == 2) {
            pageNumber = upPage ;
            pageIndex = upPage;
        }
    }

    /**
     * 保存新闻列表的状态
     *
     * @param data     新闻实体对象
     * @param mode     获取页面的方向标志，0：初次加载或者刷新，1：加载上拉页面，2： 加在下拉页面
     */
    public void updatePaging(InformationEntity data, int columntype, int mode) {
        // pageItems must be non-null; handleResponse calls this only for a non-empty page.
        // Example: from a reset state (upIndex 0, upPage 1), a 20-item refresh gives upIndex 20
        // and upPage 2; a 20-item mode-1 page from downPage -1 gives downPage -2 and downIndex
        // -20.
        List<NewsEntity> pageItems = data.getData();
        startKey = data.getEndkey();
        newsKey = data.getNewkey();
        if (mode == 0 || mode == 2) { //下拉或者刷新
            upIndex = upIndex + pageItems.size();
            upPage++;
        } else if (mode == 1) {
            downPage--;
            downIndex = downIndex - pageItems.size();
        }
    }

    /**
     * 标记东方号新闻
     */
    private void markEastNews(List<NewsEntity> dataList) {
        // Runs on each non-empty page before that page is merged into newsList.
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            NewsEntity entity = dataList.get(i);
            if ("dongfanghao".equals(entity.getUrlfrom())) {
                entity.setEast(1);
            }
        }
    }

    public String getStartKey() {
        return startKey;
    }

    /**
     * Sets the same values as mode 0 of setPageState; newsKey is kept.
     */
    public void resetState() {
        startKey = null;
        downIndex = 0;
        upIndex = 0;
        downPage = -1;
        upPage = 1;
        pageIndex = 0;
        pageNumber = 1;
    }

    /**
     * 保存加载参数
     */
    private void saveState() {
        // pageNumber and pageIndex are not saved. On any JSON error the stack trace is printed and
        // nothing is written, so the previous stored value stays.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("startKey", startKey);
            jsonObject.put("newsKey", newsKey);
            jsonObject.put("upIdx", upIndex);
            jsonObject.put("downIdx", downIndex);
            jsonObject.put("upPageNumber", upPage);
            jsonObject.put("downPageNumber", downPage);
            PreferenceUtils.putString(AppUtils.getContext(), "video_param_key_" + titleInfo.getType(),
                    jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取上次保存的加载参数
     */
    private void restoreState() {
        // An absent key gives "" and leaves the defaults in place. Fields are read in order, so if
        // one read throws, those read before it keep their restored values and the rest keep their
        // defaults.
        String jsonParamStr = PreferenceUtils.getString(AppUtils.getContext(), "video_param_key_" + titleInfo.getType(), "");
        if (!TextUtils.isEmpty(jsonParamStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParamStr);
                startKey = jsonObject.getString("startKey");
                newsKey = jsonObject.getString("newsKey");
                upIndex = jsonObject.getInt("upIdx");
                downIndex = jsonObject.getInt("downIdx");
                upPage = jsonObject.getInt("upPageNumber");
                downPage = jsonObject.getInt("downPageNumber");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles one page request: handleResponse updates the paging state and newsList, and
     * onCompleted picks the view call by loadMode.
     */
    class VideoPageSubscriber extends BaseAsyncTask<InformationEntity> {

        private int columnType;
        private int loadMode;
        List<NewsEntity> result;

        @Override
        public boolean doInBackground(InformationEntity informationEntity) {
            return handleResponse(informationEntity);
        }

        @Override
        public void onNext(InformationEntity informationEntity) {
            onResult(informationEntity);
        }

        public VideoPageSubscriber(int columnType, int loadMode) {
            this.columnType = columnType;
            this.loadMode = loadMode;
        }

        public boolean handleResponse(InformationEntity data) {
            // Marks that a page response came, which turns off the list update in the loadVideos
            // ad callback. The timestamp is renewed even for an empty page, and data must be
            // non-null.
            dataLoaded = true;
            result = data.getData();
            long currentValidTime = System.currentTimeMillis();
            PreferenceUtils.putLong(context, titleInfo.getType() + "videoValidTime", currentValidTime);
            if (result != null && result.size() > 0) {
                // Each item is stamped as normal news with the pageNumber it was requested with.
                for (NewsEntity entity : result) {
                    entity.setIsNormalNews(1);
                    entity.setPgnum(pageNumber);
                }
                markEastNews(result);
                updatePaging(data, columnType, loadMode);
                saveState();
                // Mode 1 puts the page in front and mode 0 replaces the list; mode 2 pages are not
                // added to newsList, though the view still appends them in onCompleted.
                if (loadMode == 1) {
                    newsList.addAll(0, result);
                } else if (loadMode == 0) {
                    newsList.clear();
                    newsList.addAll(result);
                }
                // Keeps only the first 20 items. Example: 20 cached items plus a 20-item mode-1
                // page give 40, and the 20 new items are the ones kept.
                if(newsList.size()>20){
                    List<NewsEntity> firstItems = new ArrayList<>();
                    for(int i=0;i<20;i++){
                        firstItems.add(newsList.get(i));
                    }
                    newsList.clear();
                    newsList.addAll(firstItems);
                }
                // Caching follows the trim, so at most 20 items are stored; the statistics are
                // sent for the page alone, with the boolean true only in mode 0.
                cacheList();
                DspAdStatistToServerParams params = new DspAdStatistToServerParams();
                params.setFr_url(titleInfo.getName());
                params.setAdpgnum(pageNumber);
                params.setNewstype(titleInfo.getType());
                params.setFrom(titleInfo.getType());
                params.setPgnum(pageNumber + "");
                VideoPlayAdManager.getInstance(context).sendStatistics(result, loadMode == 0, params);
            }
            return false;
        }

        public void onResult(InformationEntity informationEntity) {
            super.onNext(informationEntity);
        }

        @Override
        public void onCompleted() {
            // A null or empty page calls the matching empty-state method; modes other than 0, 1
            // and 2 call nothing.
            if (result != null && !result.isEmpty()) {
                if (loadMode == 1) {
                    view.prependNews(result);
                } else if (loadMode == 0) {
                    view.replaceNews(result);
                } else if (loadMode == 2) {
                    view.appendNews(result);
                }
            } else {
                if (loadMode == 1) {
                    view.showUpEmpty();
                } else if (loadMode == 0) {
                    view.showRefreshEmpty();
                } else if (loadMode == 2) {
                    view.showDownEmpty();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Failures map to the same three modes.
            if (loadMode == 1) {
                view.showUpFailed();
            } else if (loadMode == 0) {
                view.showRefreshFailed();
            } else if (loadMode == 2) {
                view.showDownFailed();
            }
        }


    }

    /**
     * Passes loadVideos results to onDataLoaded along with the refresh flag that loadVideos was
     * given.
     */
    class VideoRefreshSubscriber extends BaseAsyncTask<InformationEntity> {

        private boolean refreshFlag;

        VideoRefreshSubscriber(boolean refresh) {
            this.refreshFlag = refresh;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // On failure the refreshing state appears only for a refresh request on an expired
            // cache.
            if (refreshFlag && isCacheExpired()) {
                view.showRefreshing();
            }
        }

        @Override
        public void onNext(InformationEntity data) {
            onRefreshData(data);
        }

        public void onRefreshData(InformationEntity data) {
            super.onNext(data);
            onDataLoaded(data, refreshFlag);
        }
    }
}

/*
 * Presents a video detail page. bindNews derives the title, URLs, thumbnail, paging values and
 * favorite state from one TopNewsInfo, and most other methods read those fields.
 * loadRelevantVideos starts the relevant-video fetch and an ad request together; with the ad
 * preference on, the two results meet through adNewsList and adLoaded, so whichever arrives second
 * loads ads into the list. toggleFavorite flips the local flags before the request returns, and
 * FavoriteSubscriber either confirms them with view updates, a toast and an observer notice, or
 * restores them. Comment notices are checked by the comment presenter before they reach the
 * comment view.
 */
package com.cyralin.eastfirst.business.video.presentation.detail.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.encrypt.EncryptUtils;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.params.AdReportParams;
import com.cyralin.eastfirst.business.ad.params.AdRequestParams;
import com.cyralin.eastfirst.business.commentary.presenter.CommentListPresenter;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.domain.model.NewsDetailReporter;
import com.cyralin.eastfirst.business.newsdetail.data.stats.tracker.NewsDetailTracker;
import com.cyralin.eastfirst.business.newsdetail.presentation.share.helper.NewsDetailHelper;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.business.share.view.channel.ShareChannel;
import com.cyralin.eastfirst.business.video.domain.model.VideoFavoriteModel;
import com.cyralin.eastfirst.business.video.domain.model.impl.VideoFavoriteModelImpl;
import com.cyralin.eastfirst.business.video.data.repository.VideoRelevantRepository;
import com.cyralin.eastfirst.business.video.data.model.RelevantVideoInfos;
import com.cyralin.eastfirst.business.video.presentation.detail.VideoDetailContract;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.fragemnt.NewsFragmentCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NetworkUtil;
import com.cyralin.eastfirst.utils.ShareUrlUtils;
import com.cyralin.eastfirst.utils.support.FavoritesManager;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * 视频Presenter
 */
public class VideoDetailPresenterImpl implements VideoDetailContract.VideoDetailPresenter, AdHelper.AdListener{

    /**
     * Shows relevant videos and supplies the Activity that bindNews hands to the comment
     * presenter.
     */
    private VideoDetailContract.VideoDetailView videoDetailView;
    /**
     * Built in the constructor and used by reportClick; buildShareUrl makes its own instance
     * instead.
     */
    private  NewsDetailReporter newsDetailReporter ;

    /**
     * Set only in bindNews, so onPause and every tracking method need bindNews first.
     */
    private  NewsDetailTracker newsDetailTracker;

    private  VideoFavoriteModel videoFavoriteModel ;

    /**
     * Set to the topic in bindNews; it is used as share text, as the comment title and as the ad
     * title.
     */
    private String shareTitle;

    private CommentListPresenter commentPresenter;

    private String commentKey;

    private boolean initialized = false;

    /**
     * The bound item; it stays null until bindNews runs.
     */
    private TopNewsInfo topNewsInfo;

    /**
     * Local favorite state. It is read from FavoritesManager in bindNews, flipped by
     * toggleFavorite before the server answers, and restored by FavoriteSubscriber.onError.
     */
    private boolean favorited = false;

    private String topic;

    private NewsDetailHelper shareHelper;

    private String imageUrl;

    private String shareLink;

    /**
     * Encoded from newsUrl; it is the key for the favorite model, the share link and the ad
     * requests.
     */
    private String shortUrl;

    private String newsUrl;

    /**
     * Read from preferences in bindNews, defaulting to true when the key is absent.
     */
    private boolean shareTipShown = false;

    /**
     * suptop, pageNum and searchWords are copied from the bound item for reportClick; pageNum also
     * goes into ad requests.
     */
    private String suptop;

    private int pageNum;

    private String searchWords;

    // 相关视频的广告
    private List<NewsEntity> adNewsList;
    /**
     * Set when ads arrive before any relevant list, so that onVideosLoaded loads ads as soon as
     * the list comes.
     */
    private boolean adLoaded;

    private NewsDetailView newsDetailView;
    private CommentViewCallback commentView;

    /**
     * Creates the share helper, the favorite model and the reporter; the tracker and the comment
     * presenter are made only in bindNews.
     */
    public VideoDetailPresenterImpl(VideoDetailContract.VideoDetailView videoDetailView,
                                    NewsDetailView newsDetailView,
                                    NewsFragmentCallback newsFragmentCallback,
                                    CommentViewCallback commentView) {
        this.videoDetailView = videoDetailView;
        this.newsDetailView = newsDetailView;
        this.commentView = commentView;

        shareHelper = new NewsDetailHelper(appContext, newsFragmentCallback);
        videoFavoriteModel = new VideoFavoriteModelImpl();
        newsDetailReporter = new NewsDetailReporter(appContext);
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


    /**
     * Must run before sharing, favoriting, commenting or reporting, since those read the fields
     * set here. Order matters: newsUrl feeds shortUrl, which feeds shareLink. news must be
     * non-null, because getTopic is called on it directly.
     */
    public void bindNews(TopNewsInfo news) {
        topNewsInfo = news;
        favorited = FavoritesManager.getInstance().isFavorited(topNewsInfo);
        topic = topNewsInfo.getTopic();
        shareTitle = topic;
        newsUrl = getUrl();
        shortUrl = EncryptUtils.encode(newsUrl);
        shareLink = buildShareUrl();
        imageUrl = getImageUrl();
        suptop = news.getSuptop();
        pageNum = news.getPgnum();
        searchWords = news.getSearchwords();
        videoFavoriteModel.setShortUrl(shortUrl);

        // The favorite button starts in the state read from FavoritesManager.
        if (favorited) {
            newsDetailView.showFavorited();
        } else {
            newsDetailView.showUnfavorited();
        }
        // Defaults to true when the preference was never written.
        shareTipShown = PreferenceUtils
            .getBoolean(appContext, "needShowSharTip", true);
        // A new comment presenter is made for each bound item; submitComment and handleNotify go
        // through it.
        commentPresenter = new CommentListPresenter(videoDetailView.getActivity(), commentView, topNewsInfo, commentKey, shareTitle);
        newsDetailTracker = NewsDetailTracker.getInstance();
    }

    /**
     * Pending events are flushed first, then the new event is tracked.
     */
    public void reportEvent(String category, String action, String label) {
        newsDetailTracker.flush();
        newsDetailTracker.track(category,
            action,
            label);
    }

    /**
     * Needs bindNews for topNewsInfo; hotnews is turned into text by string concatenation, so 3
     * becomes "3".
     */
    public void reportClick(String href, String url, String backupUrl, String param) {
        newsDetailReporter.report(appContext, param,
            url, href, topNewsInfo.getType(),
            backupUrl, "" + topNewsInfo.getHotnews(), topNewsInfo.getRecommendtype(), "",suptop,
            pageNum,searchWords);
    }

    /**
     * The fetch is asynchronous. The ad request goes out at once, without waiting for the list.
     */
    public void loadRelevantVideos(String url, String type) {
        // Each call makes a new repository and subscriber; the result reaches onVideosLoaded
        // through RelevantVideosSubscriber.
        new VideoRelevantRepository().fetchRelevant(type, url, new RelevantVideosSubscriber());
        // pageNum is sent as text, so a pageNum of 2 becomes "2".
        requestVideoAds(shortUrl, pageNum+"");
    }


    /**
     * Called back through requestVideoAds, which passes this presenter as listener. If the
     * relevant list already arrived, ads are loaded into it and it is shown again. Otherwise
     * adLoaded lets onVideosLoaded load ads when the list comes. The result argument is not read.
     */
    @Override
    public void onAdLoaded(boolean result) {
        if (adNewsList != null && adNewsList.size() > 0) {
            AdRequestParams adRequestParams = new AdRequestParams();
            adRequestParams.setShortUrl(shortUrl);
            adRequestParams.setTitleAndUrl(shareTitle, newsUrl);
            adRequestParams.setAdParams(shortUrl, shareTitle, shareTitle, pageNum);
            // AdEntityChecker gets a second check before loadAds; the list is shown again whether
            // or not ads were loaded.
            if(!AdEntityChecker.isEmpty(adNewsList)){//非空
                AdHelper.getInstance(appContext).loadAds(adNewsList, adRequestParams);
            }
            videoDetailView.showRelevantVideos(adNewsList);
        } else {
            adLoaded = true;
        }
    }

    /**
     * Returns "" when nothing is bound, so EncryptUtils.encode in bindNews gets an empty string
     * rather than null.
     */
    private String getUrl() {
        return topNewsInfo!=null? topNewsInfo.getUrl():"";
    }

    /**
     * Registers shortUrl with ShareUrlUtils, then joins it to the encoded title: shortUrl "s" and
     * flag "t" give "s?t". It needs shortUrl and shareTitle set first.
     */
    private String buildShareUrl() {
        ShareUrlUtils.prepareUrl(appContext, shortUrl);
        String titleFlag = new NewsDetailReporter(appContext).encodeTitle(shareTitle);
        return shortUrl + "?" + titleFlag;
    }

    /**
     * 获取新闻缩略图地址
     */
    private String getImageUrl() {
        // Only the first mini image is used; an item without images, or no bound item, gives "".
        String imageUrl = "";
        if (topNewsInfo != null) {
            List<Image> images = topNewsInfo.getMiniimg();
            if (images != null && images.size() > 0) {
                imageUrl = topNewsInfo.getMiniimg().get(0).getSrc();
            }
        }
        return imageUrl;
    }

    public void share() {
        String weixinText = shareTitle;
        //如果 跳过来的 新闻的标题中包含 "." ，就不设定标题了，使用默认的。
        if(!TextUtils.isEmpty(weixinText) && weixinText.contains(".")){
            weixinText = null;
        }
        // The topic is passed as both title and summary, and the dialog opens only after the
        // content has been set.
        shareHelper.shareNews(
                appContext.getResources().getString(R.string.app_name),
                topic,
                topic,
                imageUrl,
                shareLink,weixinText, shortUrl);
        shareHelper.showShareDialog();
    }

    /**
     * Without a network only a toast appears and no flag changes. Otherwise FavoriteSubscriber
     * type 0 means favorite and type 1 means unfavorite, and its callbacks confirm or undo the
     * flags set here.
     */
    public void toggleFavorite() {
        if (!NetworkUtil.isAnyNetworkConnected(AppUtils.getContext())) {
            AppUtils.showToast(AppUtils.getString(R.string.net_not_connect));
        } else if (!favorited) {//收藏操作
            videoFavoriteModel.favorite(topNewsInfo,new FavoriteSubscriber(0));
            favorited = true;
            ShareChannel.isShared = true;
        } else {//取消收藏
            videoFavoriteModel.unfavorite(topNewsInfo,new FavoriteSubscriber(1));
            favorited = false;
            ShareChannel.isShared = false;
        }
    }

    /**
     * Flushes tracked events on pause. Needs bindNews to have set newsDetailTracker.
     */
    public void onPause() {
        newsDetailTracker.flush();
    }

    public void reportCommentPanel() {
        newsDetailTracker.track(newsUrl,
            topNewsInfo.getType(),
            "");
    }

    public void reportPage(String pageFlag) {
        newsDetailTracker.trackPage(pageFlag);
    }

    public void submitComment(CommentInfo originalComment, String content) {
        commentPresenter.submit(originalComment, content);
    }

    /**
     * Code -11 goes to onReviewUpdated and -12 to onReviewAdded, each only when commentPresenter
     * accepts the review; other codes are ignored. For those two codes the data must be a
     * ReviewInfo, or the cast throws.
     */
    public void handleNotify(NotifyMsgEntity notifyMsgEntity) {
        int notifyCode = notifyMsgEntity.getCode();
        if (notifyCode == -11) {
            ReviewInfo reviewInfo = (ReviewInfo) notifyMsgEntity.getData();
            if (commentPresenter.isValid(reviewInfo)) {
                commentView.onReviewUpdated(reviewInfo);
            }
        } else if (notifyCode == -12) {
            ReviewInfo reviewInfo = (ReviewInfo) notifyMsgEntity.getData();
            if (commentPresenter.isValid(reviewInfo)) {
                commentView.onReviewAdded(reviewInfo, "", false);
            }
        }
    }

    /**
     * Passes this presenter as listener, so the answer arrives in onAdLoaded; topNewsInfo must
     * already be bound.
     */
    public void requestVideoAds(String shortUrl, String pgnum) {
        AdReportParams adReportParams = new AdReportParams();

        adReportParams.setShortUrl(shortUrl);
        adReportParams.setParams("videodetail", topNewsInfo.getType(), shortUrl, pgnum);

        AdHelper.getInstance(appContext).requestVideoAds(adReportParams, this);
    }


    /**
     * Bridges the relevant-video fetch to onVideosLoaded; errors are only logged, so in that case
     * the page shows no relevant list.
     */
    class RelevantVideosSubscriber extends BaseAsyncTask<RelevantVideoInfos> {

        @Override
        public boolean doInBackground(RelevantVideoInfos relevantVideoInfos) {
            return isRelevantValid(relevantVideoInfos);
        }

        public boolean isRelevantValid(RelevantVideoInfos relevantVideoInfos) {

            return  false;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // 忽略相关视频获取的错误
            Logger.error("getVideoModel error:" + e.toString());
        }

        @Override
        public void onNext(RelevantVideoInfos relevantVideoInfos) {
            onVideosReceived(relevantVideoInfos);
        }

        /**
         * super.onNext runs first, then the data list, which may be null, goes to onVideosLoaded.
         */
        public void onVideosReceived(RelevantVideoInfos relevantVideoInfos) {
            super.onNext(relevantVideoInfos);
            List<NewsEntity> videoList = relevantVideoInfos.getData();
            onVideosLoaded(videoList);
        }
    }

    /**
     * A null list is ignored. With the ad preference off, the list is shown as it is and
     * adNewsList stays unset, so a later onAdLoaded only sets adLoaded. With the preference on,
     * the list is kept for onAdLoaded, and ads are loaded now only if they have already arrived.
     */
    public void onVideosLoaded(List<NewsEntity> videoList) {
        if (videoList != null) {
            if (!PreferenceUtils
                .getBoolean(appContext, "profit_ori_about_video",
                    false)) {
                videoDetailView.showRelevantVideos(videoList);
            } else {
                adNewsList = videoList;
                if (adLoaded) {
                    AdRequestParams adRequestParams = new AdRequestParams();
                    adRequestParams.setShortUrl(shortUrl);
                    adRequestParams.setTitleAndUrl(shareTitle, newsUrl);
                    adRequestParams.setAdParams(shortUrl, shareTitle, shareTitle, pageNum);

                    AdHelper.getInstance(appContext).loadAds(videoList, adRequestParams);
                }
                videoDetailView.showRelevantVideos(videoList);
            }

        }
    }

    /**
     * Carries the request kind from toggleFavorite into the callbacks: 0 for favorite, 1 for
     * unfavorite.
     */
    class FavoriteSubscriber extends BaseAsyncTask<Boolean> {
        public int type;
        public FavoriteSubscriber(int type){
            this.type = type;
        }

        @Override
        public boolean doInBackground(Boolean aBoolean) {
            return isFavoriteCompleted(aBoolean);
        }

        public boolean isFavoriteCompleted(Boolean aBoolean) {

            return false;
        }

        @Override
        public void onNext(Boolean aBoolean) {
            // Only an exact TRUE counts; null or false make onCompleted treat the call as failed.
            setResult(Boolean.TRUE.equals(aBoolean));
        }

        @Override
        public void onCompleted() {
            if (!getResult()) { // the service answered that it failed
                onError(null);
                return;
            }
            // The message defaults to the unfavorite text and is replaced for type 0. Both kinds
            // of success update the view and ShareChannel, show a toast and post code -9 to
            // NotifyObservable.
            String message = appContext.getResources().getString(R.string.favorites_cancel_success);
            if(type == 0) {
                message = appContext.getResources().getString(R.string.favorites_success);
                //收藏成功与取消成功处理不同
                newsDetailView.showFavorited();
                //更新分享状态
                ShareChannel.isShared = true;
            }else{
                newsDetailView.showUnfavorited();
                //更新分享状态
                ShareChannel.isShared = false;
            }

            MToast.showToast(AppUtils.getContext(), message, Toast.LENGTH_SHORT);
            NotifyObservable.getInstance().postCode(-9);
        }

        /**
         * Also reached from onCompleted with a null throwable. Example: a failed favorite (type 0)
         * leaves favorited and isShared false, and a failed unfavorite (type 1) leaves both true.
         */
        @Override
        public void onError(Throwable e) {
            // The request failed: the flags flipped by toggleFavorite go back.
            favorited = type != 0;
            ShareChannel.isShared = favorited;
            MToast.showToast(AppUtils.getContext(), appContext.getResources().getString(R.string.net_connect_failed), Toast.LENGTH_SHORT);
        }


    }
}

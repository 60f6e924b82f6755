/*
 * Shows a news topic page: a title bar, a list of the topic's news items headed by its image, and
 * a bottom comment bar with count, favorite and share. onCreate reads the launching intent, builds
 * the views and then runs initData, which reports the visit, starts the review controller and
 * loads the topic from cached JSON or from a URL derived from the topic URL. Results come back
 * through the callback methods: onTopicLoaded refills the list, while onReviewInfoLoaded and
 * onReviewAdded keep the comment count and ban flag. onResume and onPause bracket each visible
 * period for tracking and a duration report. parseIntentData must run before initViews and
 * initData, because both read the fields it sets.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.business.commentary.bean.CommentAtInfo;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.commentary.view.activity.MoreCommentActivity;
import com.cyralin.eastfirst.business.commentary.view.widget.CommentBottomView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.data.model.helper.ExposureTracker;
import com.cyralin.eastfirst.business.newsdetail.data.model.helper.NewsTopicCache;
import com.cyralin.eastfirst.business.newsdetail.data.stats.tracker.NewsDetailTracker;
import com.cyralin.eastfirst.business.newsdetail.domain.model.NewsDetailReporter;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentHolderInfo;
import com.cyralin.eastfirst.business.newstopic.bean.NewsTopicInfos;
import com.cyralin.eastfirst.business.share.view.dialog.ShareChannel;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.stats.model.StatsRecord;
import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.common.domain.interactor.FavoriteInteractor;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.fragemnt.NewsFragmentCallback;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.SildingFinishLayout;
import com.cyralin.eastfirst.common.view.widget.dialog.ConfigDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.StickyListHeadersListView;
import com.cyralin.eastfirst.config.NavigationState;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.MainActivityStack;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTopicActivity extends BaseActivity implements
        CommentViewCallback, NewsDetailView, NewsTopicCallback,
        NewsFragmentCallback, CommentDialogHolderView {
    /**
     * UI
     */
    private LinearLayout rootLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout titleLayout;
    private LinearLayout loadingErrorLayout;
    private LinearLayout backLayout;
    private ImageView backIcon;
    private TextView backText;
    private TextView tvTitle;
    private TextView closeText;
    private ImageView loadingIcon;
    private ImageView loadingErrorIcon;
    private TextView tvLoadingError;
    private StickyListHeadersListView listView;
    private NewsTopicAdapter adapter;
    private CommentBottomView commentBottomView;
    private ConfigDialog configDialog;
    private ShareDialog shareDialog;
    private ShareLoginTipDialog shareLoginTipDialog;
    private AnimationDrawable loadingAnimation;
    private SildingFinishLayout slidingFinishLayout;

    private TopNewsInfo topNewsInfo;
    private ExposureTracker exposureTracker;
    private NewsDetailTracker newsDetailTracker;
    private NewsDetailReporter newsDetailReporter;
    private String from;
    private String url;
    private String index;
    private String type;
    private ReviewInfo reviewInfo;
    /**
     * Shown on the comment bar; set from the server total in onReviewInfoLoaded and raised by one
     * in onReviewAdded and on notification -6.
     */
    private int commentNum = 0;
    /**
     * Copied from the loaded review info; any value above 0 makes onReviewArticleClick refuse with
     * a toast.
     */
    private int isBan = 0;
    /**
     * Stays null unless the topic URL's last path segment contains ".html"; the load-from-URL and
     * retry paths use it as it is.
     */
    private String jsonUrl;
    private List<NewsEntity> newsList;
    private NewsTopicLoader loader;
    /**
     * Handles this topic's reviews, favorite state and comment sending, and gets this activity as
     * every listener it takes.
     */
    private NewsTopicCommentController commentController;
    private String supTopic;
    /**
     * Drives the bottom comment bar and its input: onResume hides its keyboard, onPause resets it
     * and onDestroy dismisses its dialog.
     */
    CommentController commentSender;
    private int pageNum;
    private String searchWords;
    /**
     * When the caller sets it, initViews opens the full comment screen at once.
     */
    private boolean openCommentFlag;
    /**
     * Wall-clock milliseconds of the last onResume; onPause subtracts it from endTime for the
     * reported duration.
     */
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_topic);
        AppUtils.initActivity(this);
        parseIntentData();
        initViews();
        initData();
    }

    /**
     * With no extras every field keeps its default; initData and onPause then dereference
     * topNewsInfo without a check, so the caller has to pass it.
     */
    private void parseIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            topNewsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
            type = bundle.getString("type");
            index = bundle.getString("index");
            from = bundle.getString("from");
            openCommentFlag = bundle.getBoolean("OPEN_COMMENT_KEY");
            if (topNewsInfo != null) {
                NavigationState.setPreviousTab(topNewsInfo.getUrl());
                NavigationState.setCurrentTab(topNewsInfo.getType());
                url = topNewsInfo.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // The key is the text between the last "/" and the last ".html": for
                    // ".../topic/t42.html" it is "t42", which is encoded before going into the
                    // JSON file name.
                    int htmlIndex = url.lastIndexOf(".html");
                    int slashIndex = url.lastIndexOf("/");
                    if (htmlIndex > slashIndex && slashIndex > -1) {
                        String key = url.substring(slashIndex + 1, htmlIndex);
                        key = AppInfo.encode(key);
                        jsonUrl = "https://topic.example/sharefolder/mtheme_json/" + key + ".json";
                    }
                }

                // These three are only passed on to the visit reports in initData and onPause.
                supTopic = topNewsInfo.getSuptop();
                pageNum = topNewsInfo.getPgnum();
                searchWords = topNewsInfo.getSearchwords();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // newsDetailTracker is set in initData, which runs in onCreate before the first onResume.
        // The page is tracked here and the events sent by flush in onPause.
        newsDetailTracker.track(url, "news_topic", "");
        // Keeps the comment input's keyboard down when the page comes back to the front.
        if (commentSender != null) {
            commentSender.hideSoftInput();
        }
        // Opens the visible period that onPause reports.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        newsDetailTracker.flush();
        if (commentSender != null) {
            commentSender.resetState();
        }
        endTime = System.currentTimeMillis();
        // The record is built only while reporting is enabled; its duration is endTime -
        // startTime, so resuming at 1000 and pausing at 6200 reports 5200 ms.
        if (StatsReporter.getInstance(NewsTopicActivity.this).isReportEnabled()) {
            StatsRecord record = new StatsRecord();
            record.setEventName(from);
            record.setEventValue(url);
            record.setStartTime(startTime);
            record.setEndTime(endTime);
            record.setReportTime(endTime - startTime);
            // Concatenating with "" turns the hotnews value into a string. The same form is passed
            // to newsDetailReporter.report, so both report the same value.
            record.setHotNews(topNewsInfo.getHotnews() + "");
            record.setRecommendType(topNewsInfo.getRecommendtype());
            record.setSupTop(supTopic);
            record.setPageId(DeviceInfo.getUrlFlag(url));
            record.setQuality(topNewsInfo.getQuality());
            StatsReporter.getInstance(NewsTopicActivity.this).reportRecord(record);
        }
    }

    private void initData() {
        newsDetailTracker = NewsDetailTracker.getInstance();
        newsDetailReporter = new NewsDetailReporter(this);
        // Runs once per creation, unlike the per-resume tracking in onResume; this reads
        // topNewsInfo, so it must have been passed.
        newsDetailReporter.report(this, null, from, url,
                "news_topic", index, topNewsInfo.getHotnews() + "",
                topNewsInfo.getRecommendtype(), "", supTopic, pageNum, searchWords);
        // start() is called right after construction, before the topic itself has loaded.
        commentController = new NewsTopicCommentController(this, this, this,
                this);
        commentController.start();

        // A cached JSON for this topic skips the network; a missing or empty entry, or JSON that
        // Gson can't parse into NewsTopicInfos, falls back to loading jsonUrl.
        String jsonStr = NewsTopicCache.getInstance(this).getTopicJson(topNewsInfo);
        loader = new NewsTopicLoader(this);
        if (TextUtils.isEmpty(jsonStr)) {
            loader.loadFromUrl(jsonUrl);
        } else {
            try {
                NewsTopicInfos topicInfos = new com.google.gson.Gson().fromJson(jsonStr, NewsTopicInfos.class);
                loader.loadFromInfos(topicInfos);
            } catch (Exception e) {
                loader.loadFromUrl(jsonUrl);
                e.printStackTrace();
            }
        }
    }

    public void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.text_back);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        closeText = (TextView) findViewById(R.id.text_colse);
        // The close button appears only when more than two activities are open, such as the main
        // screen, a news page and this one; it finishes all but the main screen.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            closeText.setVisibility(View.VISIBLE);
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivityStack.finishAllExceptMain();
                }
            });
        }

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        // The loading icon's background must be an AnimationDrawable for this cast; showLoading
        // and hideLoading start and stop it.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();

        loadingErrorLayout = (LinearLayout) findViewById(R.id.layout_loading_error);
        // Tapping the error area retries from jsonUrl, even when the first attempt came from the
        // cache.
        loadingErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.loadFromUrl(jsonUrl);
            }
        });
        slidingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        slidingFinishLayout.setTouchView(slidingFinishLayout);
        // Swiping the page away calls finish directly, without goBack's check for the main screen.
        slidingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        loadingErrorIcon = (ImageView) findViewById(R.id.iv_loading_error);
        tvLoadingError = (TextView) findViewById(R.id.tv_loading_error);

        // The adapter and exposureTracker share this one list instance. onTopicLoaded must refill
        // it in place, because assigning a new list would leave both pointing at stale data.
        newsList = new ArrayList<>();
        adapter = new NewsTopicAdapter(this, newsList, url);
        listView = (StickyListHeadersListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        exposureTracker = new ExposureTracker<>();
        exposureTracker.bind(listView, newsList);

        initCommentBottom();
        applyTheme();

        // This runs inside onCreate, before onReviewInfoLoaded can have set reviewInfo, so
        // openMoreComment passes a null reviewInfo.
        if (openCommentFlag) {
            openMoreComment();
        }

    }

    /**
     * 返回按钮事件
     */
    private void goBack() {
        // When the main screen is not on the stack it is started first, so the user lands on it
        // after this page finishes.
        if (!MainActivityStack.hasMainActivity()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void initCommentBottom() {
        commentBottomView = (CommentBottomView) findViewById(R.id.fab);
        commentSender = new CommentController(this, this, commentBottomView);
        // The news type here is the same "3" that getCommentNewsType returns and openMoreComment
        // passes on.
        commentSender.setReplyInfo(getCommentNewsType(), false, null, null);
    }

    /**
     * Always applies the day colors; notification 17 calls it again, and onNightModeChanged does
     * nothing.
     */
    private void applyTheme() {
        rootLayout.setBackgroundColor(getResources().getColor(
                R.color.white));
        backIcon.setImageResource(R.drawable.back_title_day);
        backText.setTextColor(getResources().getColor(
                R.color.font_login_gray));
        closeText.setTextColor(getResources().getColor(
                R.color.font_login_gray));
        tvTitle.setTextColor(getResources().getColor(
                R.color.color_1));
        titleLayout.setBackgroundColor(getResources().getColor(
                R.color.white));
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Hides the error area so that a retry shows only the spinner.
        loadingErrorLayout.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onTopicLoaded(List<NewsEntity> newsEntityList, String topic,
                              String singleImage) {
        // A null list shows the error area, whose tap handler retries the load.
        if (newsEntityList == null) {
            loadingErrorLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            commentBottomView.setVisibility(View.VISIBLE);
            loadingErrorLayout.setVisibility(View.GONE);

            tvTitle.setText(topic);
            // topNewsInfo takes the loaded title and image, so onShareClick and the review
            // controller use them from now on.
            topNewsInfo.setTopic(topic);
            List<Image> imgsList = new ArrayList<>();
            Image img = new Image();
            img.setSrc(singleImage);
            imgsList.add(img);
            topNewsInfo.setMiniimg(imgsList);
            topNewsInfo.setIssptopic(1);
            commentController.setTopicInfo(topNewsInfo, singleImage);

            newsList.clear();
            //增加图片放第一项
            NewsEntity singleImageEntity = new NewsEntity();
            singleImageEntity.setUrl(singleImage);
            // The header entity carries only the image URL and goes in at index 0 of the caller's
            // list, which is changed as well; 5 loaded items give 6 rows, the first being the
            // image.
            newsEntityList.add(0, singleImageEntity);
            newsList.addAll(newsEntityList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReviewInfoLoaded(ReviewInfo reviewInfo) {
        // A null result keeps the previous count and ban flag.
        if (reviewInfo != null) {
            this.reviewInfo = reviewInfo;
            isBan = this.reviewInfo.getIsban();
            commentNum = this.reviewInfo.getTotalrev();
            commentBottomView.setCommentNum(commentNum + "");
        }
    }

    @Override
    public void onReviewAdded(ReviewInfo body) {
        // Ignored until onReviewInfoLoaded has set reviewInfo. The new comment is flagged and put
        // first in the loaded list; the count rises by one even when the body holds no comment.
        if (body != null && reviewInfo != null) {
            CommentInfo comment = body.getComment();
            if (comment != null) {
                comment.setCommentFlag(1);
                List<CommentInfo> comments = reviewInfo.getData();
                comments.add(0, body.getComment());
            }

            commentNum++;
            commentBottomView.setCommentNum(commentNum + "");
        }
    }

    @Override
    public void showConfigDialog() {
        // Built on first use and reused after that.
        if (configDialog == null) {
            configDialog = new ConfigDialog.Builder(this).create();
        }

        configDialog.show();
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
    }

    @Override
    public void onNightModeChanged(int dayOrNight) {
    }

    @Override
    public void shareNews(String title, String content, String image,
                          String url, String source, String category, String docid) {
        showShareDialog(title, content, image, url, source, category, docid);
    }

    public void showShareDialog(String title, String content, String image,
                                String url, String source, String category, final String docid) {
        // Favorite state is read first so the dialog opens showing it; taps on its favorite item
        // go to EnshrineClickListener.
        boolean isEnshrined = FavoriteInteractor.getInstance().isEnshrined(topNewsInfo);
        // A new dialog is built on every share. onDestroy dismisses the last one.
        shareDialog = new ShareDialog(this, "5");
        shareDialog.setTitle(title);
        shareDialog.setContent(content);
        shareDialog.setImageUrl(image);
        shareDialog.setUrl(url);
        shareDialog.prepare();
        shareDialog.setSource(source);
        shareDialog.setStyle(0);
        shareDialog.setCategory(category);
        shareDialog.setDocId(docid);
        shareDialog.setEnshrined(isEnshrined);
        shareDialog.setOnItemClickListener(new EnshrineClickListener());
        shareDialog.showDialog(ShareChannel.DEFAULT);
    }

    @Override
    public void onCommentPanelShown() {

    }

    @Override
    public void onCommentPanelHidden() {

    }

    @Override
    public void onReviewSent(ReviewInfo body, String replyInfo,
                             boolean isRetry) {

    }

    @Override
    public void onReviewDeleted(ReviewInfo reviewInfo) {

    }

    @Override
    public void onCommentListRefreshed() {

    }

    @Override
    public void enableCommentButton() {
        commentBottomView.setCommentEnabled(true);
    }

    @Override
    public void disableCommentButton() {
        commentBottomView.setCommentEnabled(false);
    }

    /**
     * Handles only the share dialog's favorite item; any other item id does nothing here.
     */
    class EnshrineClickListener implements ItemClickCallback {

        @Override
        public void onClick(View view, Object data) {
            switch (view.getId()) {
                case R.id.tv_enshrine:
                    commentController.toggleEnshrine();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void doReviewArticle(String commentId, String content,
                                boolean isPraise, List<CommentAtInfo> atInfos, CommentAtInfo atInfo,
                                CommentController.CommentCallback callback) {
        // Only the comment ID, the text and the callback reach the controller; the praise flag and
        // the @-mention data are not passed on.
        commentController.sendComment(commentId, content, callback);
    }

    @Override
    public boolean onReviewArticleClick() {
        boolean flag = false;
        // Returns false and shows a toast while isBan is above 0; it returns true otherwise.
        if (isBan > 0) {
            MToast.showToast(this, R.string.article_cant_review, Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    public boolean checkBeforeSendComment() {
        boolean flag = false;
        // When logged out, it starts the login screen and returns false.
        if (AccountManager.getInstance(this).isLoggedIn()) {
            flag = true;
        } else {
            AppUtils.startLogin(this);
        }

        return flag;
    }

    @Override
    public String getCommentNewsType() {
        return "3";
    }

    @Override
    public NewsCommentHolderInfo getNewsCommentHolderInfo() {
        // With topNewsInfo set, CommentDraftManager's key becomes "NEWS_DETAIL_TYPE" followed by
        // the page URL. Because saveDraft clears every key starting with that type, a draft saved
        // here replaces any draft left on another page that uses this type.
        NewsCommentHolderInfo info = new NewsCommentHolderInfo();
        if (topNewsInfo != null) {
            info.setTopicID(topNewsInfo.getUrl());
            info.setType("NEWS_DETAIL_TYPE");
        }
        return info;
    }

    @Override
    public void openMoreComment() {
        // The comment screen gets this activity's topic, index and type, whatever reviewInfo has
        // loaded so far, and the comment type "3".
        Intent intent = new Intent(this, MoreCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", topNewsInfo);
        bundle.putSerializable("reviewInfo", reviewInfo);
        bundle.putString("index", index);
        bundle.putString("type", type);
        bundle.putString("comment_news_type", "3");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCommentBarClick() {
        openMoreComment();
    }

    @Override
    public void onFavoriteClick() {
        toggleFavorite();
    }

    @Override
    public void onShareClick() {
        // The image is the first entry of the topic's image list, which onTopicLoaded replaces; it
        // is null when that list is missing or empty. The topic doubles as title and description,
        // and the URL doubles as docid.
        String image = topNewsInfo.getMiniimg() != null && !topNewsInfo.getMiniimg().isEmpty()
                ? topNewsInfo.getMiniimg().get(0).getSrc() : null;
        shareNews(topNewsInfo.getTopic(), topNewsInfo.getTopic(), image, url, from, type, url);
    }

    @Override
    public void toggleFavorite() {
        commentController.toggleEnshrine();
    }

    @Override
    public void reloadReviews() {
        commentController.refreshReviews();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onNotifyMessage(NotifyMsgEntity msgEntity) {
        super.onNotifyMessage(msgEntity);
        int msgCode = msgEntity.getCode();
        // 17 reapplies the theme and redraws the bar and the list; 11 and -3 only redraw the list;
        // -6 adds one to the count and reloads reviews from page "0".
        if (msgCode == 17) {
            applyTheme();
            commentBottomView.refreshTheme();
            adapter.notifyDataSetChanged();
        } else if (msgCode == 11) {
            adapter.notifyDataSetChanged();
        } else if (msgEntity.getCode() == -6) {
            commentNum++;
            commentBottomView.setCommentNum(commentNum + "");
            commentController.getReviewPresenter().setPageIndex("0");
            commentController.getReviewPresenter().load();
        } else if (msgEntity.getCode() == -3) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with a logged-in account calls the comment bar's onPause; request code 1
        // reloads the reviews.
        if (requestCode == 2) {
            if (AccountManager.getInstance(this).isLoggedIn()) {
                if (commentSender != null) {
                    commentSender.onPause();
                }
            }
        } else if (requestCode == 1) {
            commentController.refreshReviews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loader and dismisses any dialogs still open, so that none of them outlive
        // the activity's window.
        if (loader != null) {
            loader.destroy();
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (shareLoginTipDialog != null) {
            shareLoginTipDialog.dismiss();
            shareLoginTipDialog = null;
        }

        if (commentSender != null) {
            commentSender.dismissDialog();
        }
    }

}

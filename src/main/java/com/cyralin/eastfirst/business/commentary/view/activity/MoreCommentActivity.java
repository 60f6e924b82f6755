/*
 * Shows every comment on one news item and lets the user post a new one from a bottom input bar.
 * onCreate reads the intent extras, binds the views and a CommentController for the input bar, and
 * then creates a CommentListPresenter. The presenter reports results through reviewListener, which
 * switches between the list, an empty prompt and a network-error layout. Two fields carry state
 * between these callbacks. isEmpty decides what a tap on the error layout does, and banStatus,
 * taken from the latest page, decides whether posting is allowed. CommentController calls back
 * into the CommentDialogHolderView methods to check login and ban state and to send the comment
 * through the presenter.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.business.commentary.presenter.CommentListPresenter;
import com.cyralin.eastfirst.business.commentary.bean.CommentAtInfo;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.commentary.view.adapter.CommentListAdapter;
import com.cyralin.eastfirst.business.commentary.view.widget.CommentBottomView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentHolderInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.XStickyListHeadersView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.MainActivityStack;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.List;
import java.util.Observer;

/**
 * 显示某条新闻的全部评论列表
 */
public class MoreCommentActivity extends BaseActivity implements CommentDialogHolderView, Observer {

    /**
     * These five fields are filled only from intent extras, so each stays null when the intent,
     * its bundle or that key is missing.
     */
    private TopNewsInfo topNewsInfo;
    private ReviewInfo reviewInfo;
    private String sourceType;
    private String index;
    private String commentNewsType;

    private LinearLayout titleBarLayout;
    private ImageView backButton;
    private TextView backText;
    private TextView titleView;
    private TextView closeText;

    private CommentBottomView bottomView;

    private XStickyListHeadersView listView;

    private RelativeLayout headerLayout;
    private RelativeLayout contentLayout;

    private LinearLayout loadingErrorLayout;
    private TextView loadingErrorText;
    private ImageView loadingErrorImage;

    private View headLineView;
    //是否发布评论
    private boolean isEmpty = false;
    //是否被禁言
    private int banStatus = 0;

    private CommentListAdapter commentAdapter;

    /**
     * This field is null until loadComments runs. The list and click callbacks dereference it, so
     * they depend on onCreate having finished.
     */
    private CommentListPresenter commentPresenter;

    /**
     * Created in initViews. The lifecycle methods null-check it because they can run on an
     * instance where it was never assigned.
     */
    CommentController sendPresenter;

    /**
     * The order matters. readExtras() must read the extras first, because initViews() passes
     * commentNewsType to the adapter and the comment controller. loadComments() runs last because
     * it creates commentPresenter and pushes the first page into views that initViews() binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_comment);

        readExtras();
        initViews();
        loadComments();
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                topNewsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
                reviewInfo = (ReviewInfo) bundle.getSerializable("reviewInfo");
                sourceType = bundle.getString("type");
                index = bundle.getString("index");
                commentNewsType = bundle.getString("comment_news_type");
            }
        }
    }

    private void initViews() {
        titleBarLayout = (LinearLayout) findViewById(R.id.ll_title_bar);
        // The whole title bar is clickable and finishes this activity, so the back arrow and text
        // need no listener of their own.
        titleBarLayout.setOnClickListener(clickListener);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        backText.setText(getResources().getString(R.string.titleBar_back));

        closeText = (TextView) findViewById(R.id.tv_close);
        closeText.setText(getResources().getString(R.string.titleBar_close));
        closeText.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.commentdetail_activity_title_more));

        headLineView = findViewById(R.id.head_line);

        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);

        bottomView = (CommentBottomView) findViewById(R.id.fab);
        // initView runs before the CommentController is built, because the controller receives
        // this bottom view.
        bottomView.initView();

        sendPresenter = new CommentController(this, this, bottomView);
        // This passes the news type that readExtras read, which is why readExtras must run first.
        // The other three arguments are false, null and null.
        sendPresenter.setReplyInfo(getCommentNewsType(), false, null, null);

        loadingErrorLayout = (LinearLayout) findViewById(R.id.layout_loading_error);
        loadingErrorLayout.setOnClickListener(clickListener);

        loadingErrorText = (TextView) findViewById(R.id.tv_loading_error);
        loadingErrorImage = (ImageView) findViewById(R.id.iv_loading_error);

        // The adapter starts with no data. Rows arrive later through setReviewInfo or addComment.
        commentAdapter = new CommentListAdapter(this, null, commentNewsType);
        commentAdapter.setItemClickCallback(commentClickListener);

        listView = (XStickyListHeadersView) findViewById(R.id.listView);
        listView.setLoadMoreHint(context.getString(R.string.no_more_comment));
        // Pull-to-refresh stays off. Pull-to-load starts off and is switched on only in
        // showReviews, once the first page fills at least 20 rows.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // This relies on commentPresenter, which loadComments assigns after initViews
                // returns. Loading more can start only after a first page has enabled pull-load.
                commentPresenter.loadMore();
            }
        });
        listView.setAdapter(commentAdapter);

        // Only fixed day colours are applied here. This method has no night-mode branch.
        applyDayTheme();
    }

    /**
     * The ReviewInfo passed in the intent is handed straight to the callback, and its end key makes
     * the next loadMore continue after that page. When the opener had no page yet, the first page
     * is fetched from "0".
     */
    private void loadComments() {
        // The presenter reports every result through reviewListener, so all view updates happen in
        // that callback and not here.
        commentPresenter = new CommentListPresenter(this, reviewListener, topNewsInfo, index, sourceType);
        if (reviewInfo != null) {
            commentPresenter.setEndKey(reviewInfo.getEndkey());
            reviewListener.onFirstPageLoaded(reviewInfo);
        } else {
            commentPresenter.setEndKey("0");
            commentPresenter.load();
        }
    }

    private void applyDayTheme() {
        headLineView.setBackgroundColor(Color.parseColor("#b2b2b2"));
        headerLayout.setBackgroundColor(Color.parseColor("#fdfdfd"));
        titleView.setTextColor(Color.parseColor("#333333"));
        backText.setTextColor(Color.parseColor("#999999"));
        closeText.setTextColor(Color.parseColor("#999999"));
        backButton.setImageResource(R.drawable.back_title_day);
        contentLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
        loadingErrorText.setTextColor(AppUtils.getColor(R.color.color_7));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result comes back for request code 1 and the user is now logged in, the
        // controller's onPause is called. Other request codes, or a user who is still logged out,
        // do nothing.
        if (requestCode == 1) {
            if (AccountManager.getInstance(MoreCommentActivity.this).isLogin()) {
                if (sendPresenter != null) {
                    sendPresenter.onPause();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sendPresenter != null) {
            // This is the counterpart of resetState in onPause, called each time the screen
            // returns to the foreground.
            sendPresenter.restoreWritePostText();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sendPresenter != null) {
            sendPresenter.resetState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendPresenter != null) {
            // Dismissing the controller's dialog here keeps it from outliving the activity window.
            sendPresenter.dismissDialog();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_title_bar:
                    finish();
                    break;
                case R.id.tv_close:
                    // Unlike the title bar, which finishes only this screen, this finishes every
                    // activity on MainActivityStack except the main one.
                    MainActivityStack.finishAllExceptMain();
                    break;
                case R.id.layout_loading_error:
                    // isEmpty is true only after showEmptyState(). Then the tap opens the comment
                    // dialog and logs click "227". Otherwise the layout is showing the network
                    // error of the first page, so the tap loads the first page again and hides
                    // the error.
                    if (isEmpty) {
                        ClickLogHelper.logClick("227", null);
                        sendPresenter.showCommentDialog();
                    } else {
                        commentPresenter.load();
                        // The error layout is hidden at once, before the load completes. If it
                        // fails and the adapter is still empty, onLoadFailed shows the layout
                        // again.
                        loadingErrorLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onNotifyMessage(NotifyMsgEntity notifyMsgEntity) {
        super.onNotifyMessage(notifyMsgEntity);
        // Only codes -5 and -4 reach the adapter, and all other codes go only to the base class.
        // Both branches require getData to be a CommentInfo. Code -4 also requires getContent to
        // be a String, which goes to the two-argument updateComment overload.
        if (notifyMsgEntity.getCode() == -5) {
            CommentInfo commentInfo = (CommentInfo) notifyMsgEntity.getData();
            commentAdapter.updateComment(commentInfo);
        } else if (notifyMsgEntity.getCode() == -4) {
            CommentInfo commentInfo = (CommentInfo) notifyMsgEntity.getData();
            String oppositionType = (String) notifyMsgEntity.getContent();
            commentAdapter.updateComment(oppositionType, commentInfo);
        }
    }

    private ItemClickCallback commentClickListener = new ItemClickCallback() {

        @Override
        public void onClick(View view, Object data) {
            // The item data must be a CommentInfo. It is forwarded together with the news type
            // read from the intent.
            CommentInfo commentInfo = (CommentInfo) data;
            commentPresenter.onCommentClick(commentInfo, commentNewsType);
        }
    };

    private CommentViewCallback reviewListener = new CommentViewCallback() {
        @Override
        public void onLoadFailed() {
            // A failure shows the error layout only when no rows are loaded. With rows present the
            // list stays as it is. isEmpty is cleared so that a tap on the layout retries the load
            // instead of opening the comment dialog.
            if (commentAdapter.getCount() == 0) {
                isEmpty = false;
                loadingErrorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                loadingErrorText.setText(getResources().getString(R.string.load_network_error));
                loadingErrorImage.setImageResource(R.drawable.load_network_error);
            }
        }

        @Override
        public void onMyCommentLoaded(ReviewInfo reviewInfo, String myCommentId,boolean isAll) {

        }

        @Override
        public void onFirstPageLoaded(ReviewInfo reviewInfo) {
            if (reviewInfo == null) {
                showEmptyState();
            } else {
                // The empty prompt is shown only when both lists are null or empty. For example, 0
                // normal comments and 3 hot comments give a total of 3, so showReviews runs.
                int total = 0;
                if (reviewInfo.getData() != null)
                    total += reviewInfo.getData().size();
                if (reviewInfo.getHotsdata() != null)
                    total += reviewInfo.getHotsdata().size();
                if (total == 0) {
                    showEmptyState();
                } else {
                    showReviews(reviewInfo);
                }
            }
        }

        @Override
        public void onCommentSent(ReviewInfo reviewInfo) {
            if (reviewInfo != null) {
                // A successful post always brings the list back and hides the error or empty
                // layout, even if the empty prompt was showing.
                listView.setVisibility(View.VISIBLE);
                loadingErrorLayout.setVisibility(View.GONE);
                commentAdapter.addComment(reviewInfo.getComment(), reviewInfo.getTopNewsInfo());
                // Code -6 is posted to the shared NotifyObservable so that other observers learn a
                // comment was sent.
                NotifyObservable.getInstance().postCode(-6);
            }
        }

        @Override
        public void onMoreLoaded(ReviewInfo reviewInfo) {
            // The load-more footer is stopped first on both success and failure, so it never stays
            // in its loading state.
            listView.stopLoadMore();

            // A page whose data list is null or empty changes nothing, including banStatus. Hot
            // comments are not checked here. The second argument is false, unlike the true that
            // showReviews passes for the first page.
            if (reviewInfo != null && (reviewInfo.getData() != null && reviewInfo.getData().size() > 0)) {
                banStatus = reviewInfo.getIsban();
                commentAdapter.setReviewInfo(reviewInfo, false);
            }
        }

        @Override
        public void onLoadMoreFailed() {
            listView.stopLoadMore();
        }
    };

    private void showEmptyState() {
        // Setting isEmpty makes a tap on the layout open the comment dialog and log click "227"
        // instead of reloading.
        isEmpty = true;
        loadingErrorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        loadingErrorImage.setImageResource(R.drawable.review_take_the_sofa);
        loadingErrorText.setText(getResources().getString(R.string.post_comment));
        loadingErrorLayout.setClickable(true);
        // There is nothing to page through, so pull-load is turned off.
        listView.setPullLoadEnable(false);
    }

    private void showReviews(ReviewInfo reviewInfo) {
        loadingErrorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);

        if (reviewInfo != null) {
            // The ban flag comes from each page that is shown. Until one arrives it stays 0, which
            // allows posting.
            banStatus = reviewInfo.getIsban();
            commentAdapter.setReviewInfo(reviewInfo, true);
            // Paging is enabled only when the first page already holds at least 20 adapter rows.
            // For example, 25 rows turn pull-load on, while 12 rows leave it off, so onLoadMore
            // never fires.
            if (commentAdapter.getCount() >= 20) {
                listView.setPullLoadEnable(true);
            }
        }
    }

    @Override
    public void doReviewArticle(String content, String newsType, boolean isFirstClick, List<CommentAtInfo> atInfos, CommentAtInfo replyUserInfo, CommentController.CommentCallback callback) {
        // Only content, newsType and the callback reach the presenter. The first-click flag,
        // @-mentions and reply target are not passed on.
        commentPresenter.sendComment(content, newsType, callback);
    }

    @Override
    public boolean onReviewArticleClick() {
        // Any ban value above 0 shows a toast and returns false, which stops the post.
        if (banStatus > 0) {
            MToast.showToast(this, R.string.article_cant_review, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public boolean checkBeforeSendComment() {
        // A logged-out user is sent to the login screen and the send is refused. A logged-in user
        // gets true.
        if (!AccountManager.getInstance(this).isLogin()) {
            AppUtils.startLogin(MoreCommentActivity.this);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getCommentNewsType() {
        return commentNewsType;
    }

    @Override
    public NewsCommentHolderInfo getNewsCommentHolderInfo() {

        // With no topNewsInfo, an empty NewsCommentHolderInfo is returned. Otherwise the topic ID
        // is the news URL and the type is "NEWS_DETAIL_TYPE".
        NewsCommentHolderInfo info = new NewsCommentHolderInfo();
        if (topNewsInfo != null) {
            info.setTopicID(topNewsInfo.getUrl());
            info.setType("NEWS_DETAIL_TYPE");
        }
        return info;
    }


    @Override
    public void onDialogShow() {
    }

    @Override
    public void onDialogHide() {
    }

    @Override
    public void onDialogDismiss() {
    }
}

/*
 * Presents the album screen: it turns user actions and app notifications into calls on the
 * contract view, the share callback and the comment presenter. init must run first. It reads the
 * "topNewsInfo", "index" and "type" extras, builds the CommentListPresenter, tells the view to
 * start and show its comment bar, and loads the first comment page. submitComment uses the comment
 * presenter without a null check, so it depends on init having run. onLoginResult checks for null
 * and does nothing before init.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.commentary.presenter.CommentListPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.presentation.presenter.NewsDetailContract;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.business.newsdetail.view.listener.NewsEntityListener;
import com.cyralin.eastfirst.common.domain.interactor.FavoriteInteractor;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.common.view.fragemnt.NewsFragmentCallback;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * Drives the album screen: its comments (count, sending), favourite, share, the bars in image
 * mode, the "more" dialog and feedback. The news item is the screen's "topNewsInfo" extra.
 */
public class NewsDetailPresenter {

    /** The screen where the user reports what is wrong. */
    private static final String FEEDBACK_ACTIVITY = "com.cyralin.eastfirst.common.view.activity.OfflineFeedbackActivity";

    private final Activity activity;
    private final NewsDetailContract.View view;
    /**
     * This callback receives the album's share data for the share dialog.
     */
    private final NewsFragmentCallback shareCallback;
    private final CommentViewCallback commentCallback;
    private final NewsEntityListener entityListener;
    /**
     * Stays null when the intent has no extras. Sharing is then skipped, and favourite and comment
     * calls receive null.
     */
    private TopNewsInfo topNewsInfo;
    private CommentListPresenter commentPresenter;

    public NewsDetailPresenter(Activity activity, NewsDetailContract.View view, NewsFragmentCallback shareCallback,
                               CommentViewCallback commentCallback, NewsEntityListener entityListener) {
        this.activity = activity;
        this.view = view;
        this.shareCallback = shareCallback;
        this.commentCallback = commentCallback;
        this.entityListener = entityListener;
    }

    public void init() {
        // A missing intent or missing extras leaves both values null instead of throwing.
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (extras != null) {
            topNewsInfo = (TopNewsInfo) extras.getSerializable("topNewsInfo");
        }
        // Results of the comment presenter come back through commentCallback. The source and type
        // come from the "index" and "type" extras, or are null.
        commentPresenter = new CommentListPresenter(activity, commentCallback, topNewsInfo,
                extras == null ? null : extras.getString("index"), extras == null ? null : extras.getString("type"));
        view.onStart();
        view.onCommentBarShow();
        // Page index "0" is the first page, which is loaded right after the view is told to start.
        commentPresenter.setPageIndex("0").load();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Reading settings changed (font 11, theme 17): the views are redrawn. */
    public void handleNotify(NotifyMsgEntity entity) {
        // Only codes 11 and 17 redraw the views; for example, code 5 is ignored.
        if (entity.getCode() == 11 || entity.getCode() == 17) {
            view.onRefreshViews(0);
        }
    }

    /** Back from sign-in: the comments are loaded again as the signed-in user. */
    public void onLoginResult() {
        if (commentPresenter != null) {
            // Loads the first page again, so signed-in state shows in the comments. Before init
            // there is no presenter and the call does nothing.
            commentPresenter.setPageIndex("0").load();
        }
    }

    public void onFavoriteClick() {
        // The state is read before toggling, so the toast reports the change: if the item was a
        // favourite, the removal message is shown, otherwise the added message.
        final boolean wasFavorite = FavoriteInteractor.getInstance().isFavorite(topNewsInfo);
        FavoriteInteractor.getInstance().toggle(topNewsInfo, new BaseAsyncTask<Boolean>() {
            @Override
            public boolean doInBackground(Boolean success) {
                // Boolean.TRUE.equals treats null like false, so a failed or unknown result shows
                // no toast.
                if (Boolean.TRUE.equals(success)) {
                    AppUtils.showToast(wasFavorite ? "已取消收藏" : "收藏成功");
                }
                return Boolean.TRUE.equals(success);
            }
        });
    }

    public void onBackClick() {
        activity.finish();
    }

    /** The title bar's "more" button. */
    public void onCommentClick() {
        view.showConfigDialog();
    }

    public void onTouchDown() {
    }

    public void onFeedbackClick() {
        // The feedback screen is started by class name, so it needs no compile-time reference to
        // that class.
        activity.startActivity(new Intent().setClassName(activity, FEEDBACK_ACTIVITY));
    }

    /**
     * ACTION_SHARE opens the share dialog for the album; ACTION_IMAGE_MODE shows the bars in
     * image mode and hides them with pictures only.
     */
    public void onActionRequested(int action) {
        // A share request before topNewsInfo is known is ignored.
        if (action == NewsDetailContract.ACTION_SHARE && topNewsInfo != null) {
            // The share image is the first mini image's src, or null when the list is null or
            // empty.
            String image = topNewsInfo.getMiniimg() != null && !topNewsInfo.getMiniimg().isEmpty()
                    ? topNewsInfo.getMiniimg().get(0).getSrc() : null;
            // The topic fills every text slot; only the url and the image differ.
            shareCallback.onShare(topNewsInfo.getTopic(), topNewsInfo.getUrl(), topNewsInfo.getTopic(), image,
                    topNewsInfo.getTopic(), topNewsInfo.getTopic(), topNewsInfo.getTopic());
        } else if (action == NewsDetailContract.ACTION_IMAGE_MODE) {
            // Reads the same static flag that the adapter uses for text visibility: true shows the
            // bottom bar, false hides it.
            if (NewsDetailImageNewsActivity.sNeedSlide) {
                view.showBottomBar();
            } else {
                view.hideBottomBar();
            }
        }
    }

    public void submitComment(String content, String newsType, CommentController.CommentCallback callback) {
        commentPresenter.sendComment(content, newsType, callback);
    }
}

/*
 * Ties the topic page's reviews and favourite state to their views. A CommentListPresenter, built
 * once from the launching intent's extras, loads review pages and sends comments. toggleEnshrine
 * flips the favourite through FavoriteInteractor and updates NewsDetailView. The presenter
 * receives the TopNewsInfo read at construction; setTopicInfo later replaces only this
 * controller's copy, and toggleEnshrine uses that copy.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.app.Activity;
import android.os.Bundle;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.commentary.presenter.CommentListPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.common.domain.interactor.FavoriteInteractor;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * The topic page's comments and favourite: loads the reviews (count, ban state), sends comments
 * and adds or removes the topic in the favourites.
 */
public class NewsTopicCommentController {

    private final Activity activity;
    private final CommentViewCallback commentView;
    private final NewsDetailView detailView;
    private final NewsTopicCallback topicCallback;
    private TopNewsInfo topNewsInfo;
    private String image;
    private final CommentListPresenter reviewPresenter;

    public NewsTopicCommentController(Activity activity, CommentViewCallback commentView, NewsDetailView detailView,
                                      NewsTopicCallback topicCallback) {
        this.activity = activity;
        this.commentView = commentView;
        this.detailView = detailView;
        this.topicCallback = topicCallback;
        // If the intent or its extras are missing, topNewsInfo, index and type stay null, and the
        // presenter is built with those nulls anyway.
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (extras != null) {
            topNewsInfo = (TopNewsInfo) extras.getSerializable("topNewsInfo");
        }
        reviewPresenter = new CommentListPresenter(activity, commentView, topNewsInfo,
                extras == null ? null : extras.getString("index"), extras == null ? null : extras.getString("type"));
    }

    /** Loads the first page of reviews. */
    public void start() {
        // Page index "0" is the first page; refreshReviews does the same, so both restart the
        // review list from its beginning.
        reviewPresenter.setPageIndex("0").load();
    }

    public void setTopicInfo(TopNewsInfo topNewsInfo, String image) {
        this.topNewsInfo = topNewsInfo;
        this.image = image;
    }

    public void toggleEnshrine() {
        // The state is read before the toggle, so wasFavorite selects the toast and the view
        // update: true means the topic has just been removed.
        final boolean wasFavorite = FavoriteInteractor.getInstance().isEnshrined(topNewsInfo);
        FavoriteInteractor.getInstance().toggle(topNewsInfo, new BaseAsyncTask<Boolean>() {
            @Override
            public boolean doInBackground(Boolean success) {
                // On a false or null result nothing is shown, and the view keeps its previous
                // state.
                if (Boolean.TRUE.equals(success)) {
                    AppUtils.showToast(wasFavorite ? "已取消收藏" : "收藏成功");
                    if (wasFavorite) {
                        detailView.showUnfavorited();
                    } else {
                        detailView.showFavorited();
                    }
                }
                return Boolean.TRUE.equals(success);
            }
        });
    }

    public void sendComment(String content, String newsType, CommentController.CommentCallback callback) {
        // Comments are sent through the same presenter that lists the reviews.
        reviewPresenter.sendComment(content, newsType, callback);
    }

    public void refreshReviews() {
        reviewPresenter.setPageIndex("0").load();
    }

    public CommentListPresenter getReviewPresenter() {
        return reviewPresenter;
    }
}

package com.cyralin.eastfirst.business.commentary.view;

import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;

/**
 * What a comment list reports to its screen. The presenters call the first six methods; each
 * screen names them its own way (the album screen onComments..., the topic screen onReview...),
 * so those default methods hand on to the other names.
 */
public interface CommentViewCallback {

    /** The first page of comments (may be null). */
    default void onFirstPageLoaded(ReviewInfo reviewInfo) {
        onCommentsLoaded(reviewInfo);
        onReviewInfoLoaded(reviewInfo);
    }

    /** A comment was sent; reviewInfo.getComment() is the new comment. */
    default void onCommentSent(ReviewInfo reviewInfo) {
        onCommentAdded(reviewInfo);
        onReviewAdded(reviewInfo);
    }

    default void onMoreLoaded(ReviewInfo reviewInfo) {
        onCommentReplied(reviewInfo);
    }

    default void onLoadFailed() {
        onCommentError();
    }

    default void onLoadMoreFailed() {
        onCommentsEmpty();
    }

    default void onMyCommentLoaded(ReviewInfo reviewInfo, String myCommentId, boolean isAll) {
        onCommentSubmitted(reviewInfo, myCommentId, isAll);
        onReviewSent(reviewInfo, myCommentId, isAll);
    }

    /** The video screen's names for a comment sent (updated list) and its send result. */
    default void onReviewUpdated(ReviewInfo reviewInfo) {
        onCommentSent(reviewInfo);
    }

    default void onReviewAdded(ReviewInfo reviewInfo, String myCommentId, boolean isAll) {
        onMyCommentLoaded(reviewInfo, myCommentId, isAll);
    }

    default void onCommentsLoaded(ReviewInfo reviewInfo) {
    }

    default void onCommentAdded(ReviewInfo reviewInfo) {
    }

    default void onCommentSubmitted(ReviewInfo reviewInfo, String loginUrl, boolean jump) {
    }

    default void onCommentError() {
    }

    default void onCommentReplied(ReviewInfo reviewInfo) {
    }

    default void onCommentsEmpty() {
    }

    default void onReviewInfoLoaded(ReviewInfo reviewInfo) {
    }

    default void onReviewAdded(ReviewInfo reviewInfo) {
    }

    default void onReviewSent(ReviewInfo reviewInfo, String replyInfo, boolean isRetry) {
    }

    default void onReviewDeleted(ReviewInfo reviewInfo) {
    }

    default void onCommentListRefreshed() {
    }

    default void onCommentPanelShown() {
    }

    default void onCommentPanelHidden() {
    }
}

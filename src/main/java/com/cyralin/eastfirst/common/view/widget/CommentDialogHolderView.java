package com.cyralin.eastfirst.common.view.widget;

import com.cyralin.eastfirst.business.commentary.bean.CommentAtInfo;
import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentHolderInfo;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;

import java.util.List;

/**
 * The screen that hosts a CommentController: it decides whether the comment dialog may open and a
 * comment may be sent, and sends it. The comment bar's buttons (count, collect, share) and the
 * dialog events reach the screen through the default methods; a screen overrides those it uses.
 */
public interface CommentDialogHolderView {

    void doReviewArticle(String content, String newsType, boolean isReply, List<CommentAtInfo> atInfos,
                         CommentAtInfo replyTarget, CommentController.CommentCallback callback);

    String getCommentNewsType();

    boolean onReviewArticleClick();

    boolean checkBeforeSendComment();

    NewsCommentHolderInfo getNewsCommentHolderInfo();

    /** The comment count on the bar: opens the comments. */
    default void onCommentCountClick() {
        onCommentBarClick();
    }

    /** The collect button on the bar. */
    default void onCollectClick() {
        onFavoriteClick();
    }

    default void onShareClick() {
    }

    default void onCommentBarClick() {
    }

    default void onFavoriteClick() {
    }

    default void onLoginCancel() {
    }

    default void onDialogShow() {
    }

    default void onDialogHide() {
    }

    default void onDialogDismiss() {
    }
}

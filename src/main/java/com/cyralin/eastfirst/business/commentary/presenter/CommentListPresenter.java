/*
 * Requests comment pages and sends comments for one news item through a string ApiService, parsing
 * each answer with Gson on the main thread. load and loadMore share endKey. Every page answer that
 * has an end key moves it on, so the next loadMore continues from there, and setPageIndex("0")
 * must come before load to start over. sendComment and both submit overloads end in post, which
 * adds the news url, the text and the user id. post reports to the screen callback and, if one is
 * given, to a per-send CommentCallback.
 */
package com.cyralin.eastfirst.business.commentary.presenter;

import android.content.Context;
import android.content.Intent;

import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.commentary.view.activity.CommentDetailActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pages through the comments of one news item (ApiUrls.commentUrl, 20 a page, continued by the
 * end key of the page before), sends new comments (ApiUrls.commentToUrl) and replies
 * (ApiUrls.commentReplyUrl). Results reach the
 * screen through its CommentViewCallback, on the main thread.
 */
public class CommentListPresenter {

    /**
     * Kept as a String because it goes straight into the request's parameter map.
     */
    public static final String PAGE_SIZE = "20";

    private final Context context;
    private final CommentViewCallback callback;
    private final TopNewsInfo topNewsInfo;
    private final String index;
    private final String type;
    /**
     * "0" asks for the first page. It is never null, since setEndKey maps null to "0".
     */
    private String endKey = "0";
    private final ApiService apiService = ApiServiceFactory.createStringService(ApiService.class);

    public CommentListPresenter(Context context, CommentViewCallback callback, TopNewsInfo topNewsInfo,
                                String index, String type) {
        this.context = context;
        this.callback = callback;
        this.topNewsInfo = topNewsInfo;
        this.index = index;
        this.type = type;
    }

    public void setEndKey(String endKey) {
        this.endKey = endKey == null ? "0" : endKey;
    }

    /** "0" starts again from the first page. */
    public CommentListPresenter setPageIndex(String pageIndex) {
        setEndKey(pageIndex);
        return this;
    }

    /** Loads the page from the current end key as the first page. */
    public void load() {
        // load does not reset endKey, so after a loadMore it fetches the following page and
        // reports it as a first page.
        request(true);
    }

    public void loadMore() {
        request(false);
    }

    private void request(final boolean firstPage) {
        Map<String, String> params = new HashMap<>();
        // A null news sends an empty url rather than failing here.
        params.put("url", topNewsInfo == null ? "" : topNewsInfo.getUrl());
        params.put("startkey", endKey);
        params.put("num", PAGE_SIZE);
        params.put("type", type == null ? "" : type);
        apiService.request(ApiUrls.commentUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (firstPage) {
                            callback.onLoadFailed();
                        } else {
                            callback.onLoadMoreFailed();
                        }
                    }

                    @Override
                    public void onNext(String json) {
                        // Gson yields null for an empty body, which then reaches the screen as a
                        // null ReviewInfo. An exception thrown in onNext is routed by RxJava's
                        // subscriber wrapper to onError, which reports it as a load failure.
                        ReviewInfo reviewInfo = new Gson().fromJson(json, ReviewInfo.class);
                        // Without an end key the old one stays, so a repeated loadMore asks for
                        // the same page again. Example: an answer with endkey "k" makes "k" the
                        // next startkey.
                        if (reviewInfo != null && reviewInfo.getEndkey() != null) {
                            endKey = reviewInfo.getEndkey();
                        }
                        if (firstPage) {
                            callback.onFirstPageLoaded(reviewInfo);
                        } else {
                            callback.onMoreLoaded(reviewInfo);
                        }
                    }
                });
    }

    /** A tap on a comment opens it with its replies. */
    public void onCommentClick(CommentInfo commentInfo, String newsType) {
        // Logs the tap with the comment's rowkey before the detail screen opens.
        ClickLogHelper.logClick("93", commentInfo.getRowkey());
        Intent intent = new Intent(context, CommentDetailActivity.class);
        // These are the keys CommentDetailActivity reads. No ban extra is put, so that screen
        // falls back to its default of 0 and allows replies.
        intent.putExtra("comment_data_comment", commentInfo);
        intent.putExtra("comment_data_newsinfo", topNewsInfo);
        intent.putExtra("comment_news_type", newsType);
        context.startActivity(intent);
    }

    /**
     * Sends a comment as the signed-in user. On success the answer (its comment) goes to
     * onCommentSent and the callback's onCommentSubmit; on failure to onCommentCancel.
     */
    public void sendComment(String content, String newsType, CommentController.CommentCallback commentCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", newsType == null ? "" : newsType);
        post(ApiUrls.commentToUrl, params, content, commentCallback);
    }

    /** Sends a reply to a comment, answered like a sent comment. */
    public void submit(CommentInfo original, String content, CommentController.CommentCallback commentCallback) {
        Map<String, String> params = new HashMap<>();
        // A reply is tied to the answered comment by its rowkey; post adds the remaining
        // parameters.
        params.put("rowkey", original.getRowkey());
        post(ApiUrls.commentReplyUrl, params, content, commentCallback);
    }

    public void submit(CommentInfo original, String content) {
        // With no comment to answer, the presenter's own type field is used as the comment type.
        if (original == null) {
            // no comment to answer (the video detail screen's own comment)
            sendComment(content, type, null);
            return;
        }
        // Without a CommentCallback, only the screen callback hears of a success, and a failure
        // reaches no listener.
        submit(original, content, null);
    }

    private void post(String url, Map<String, String> params, String content,
                      final CommentController.CommentCallback commentCallback) {
        // post writes into the caller's map, so url, content and accid replace any same-named keys
        // set before. A missing user id is sent as an empty string.
        String accid = AccountManager.getInstance(context).getUserId();
        params.put("url", topNewsInfo == null ? "" : topNewsInfo.getUrl());
        params.put("content", content);
        params.put("accid", accid == null ? "" : accid);
        apiService.request(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (commentCallback != null) {
                            commentCallback.onCommentCancel(e);
                        }
                    }

                    @Override
                    public void onNext(String json) {
                        ReviewInfo reviewInfo = new Gson().fromJson(json, ReviewInfo.class);
                        // An answer without a comment counts as a failure. It goes to onError with
                        // the raw JSON as its message, so the per-send callback's onCommentCancel
                        // receives it.
                        if (reviewInfo == null || reviewInfo.getComment() == null) {
                            onError(new IllegalStateException(json));
                            return;
                        }
                        // Stamped so that isValid can later match this review to its news.
                        reviewInfo.setTopNewsInfo(topNewsInfo);
                        // The screen callback runs before the per-send callback.
                        callback.onCommentSent(reviewInfo);
                        if (commentCallback != null) {
                            commentCallback.onCommentSubmit(reviewInfo);
                        }
                    }
                });
    }

    /** Whether a review posted elsewhere belongs to this news. */
    public boolean isValid(ReviewInfo reviewInfo) {
        // Relies on TopNewsInfo.equals. A review sent by this presenter carries the same news
        // object, so it matches.
        return reviewInfo != null && topNewsInfo != null && topNewsInfo.equals(reviewInfo.getTopNewsInfo());
    }
}

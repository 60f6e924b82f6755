package com.cyralin.eastfirst.business.commentary.presenter;

import android.content.Context;

import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;

/**
 * Rules of one news item's comments.
 */
public class CommentPresenter {

    private final Context context;
    private final TopNewsInfo newsInfo;

    public CommentPresenter(Context context, TopNewsInfo newsInfo, String pageIndex, Object callback, Object extra) {
        this.context = context;
        this.newsInfo = newsInfo;
    }

    /** A comment can be liked once: true while the user has not liked it yet. */
    public boolean canTop(CommentInfo comment) {
        return comment != null && !comment.isToped();
    }
}

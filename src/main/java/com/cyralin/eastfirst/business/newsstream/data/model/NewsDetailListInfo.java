package com.cyralin.eastfirst.business.newsstream.data.model;

/**
 * One row under an article: 0 a prebuilt view (extraObj is the View), 1 a section title (extraObj
 * is its text), 2 a comment (extraObj is the CommentInfo).
 */
public class NewsDetailListInfo {
    private final int type;
    private final Object extraObj;

    public NewsDetailListInfo(int type, Object extraObj) {
        this.type = type;
        this.extraObj = extraObj;
    }

    public int getType() {
        return type;
    }

    public Object getExtraObj() {
        return extraObj;
    }
}

/*
 * Carries one answer of the comment service as parsed with Gson. It is either a page of latest and
 * hot comments with the key for the next page, or the comment just sent, which the presenter then
 * stamps with its news.
 */
package com.cyralin.eastfirst.business.commentary.bean;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import java.io.Serializable;
import java.util.List;

/** One page of comments on a news item, or the answer to a sent comment ({@code comment}). */
public class ReviewInfo implements Serializable {
    private List<CommentInfo> data;
    /**
     * On a first page the list adapter puts these before the latest comments in data.
     */
    private List<CommentInfo> hotsdata;
    private int totalrev;
    private int isban;
    /**
     * Becomes the presenter's startkey for the following page; a null leaves the old key in place.
     */
    private String endkey;
    private CommentInfo comment;
    private TopNewsInfo topNewsInfo;

    public List<CommentInfo> getData() {
        return data;
    }

    public List<CommentInfo> getHotsdata() {
        return hotsdata;
    }

    public int getTotalrev() {
        return totalrev;
    }

    public int getIsban() {
        return isban;
    }

    public String getEndkey() {
        return endkey;
    }

    public CommentInfo getComment() {
        return comment;
    }

    public TopNewsInfo getTopNewsInfo() {
        return topNewsInfo;
    }

    public void setTopNewsInfo(TopNewsInfo topNewsInfo) {
        this.topNewsInfo = topNewsInfo;
    }
}

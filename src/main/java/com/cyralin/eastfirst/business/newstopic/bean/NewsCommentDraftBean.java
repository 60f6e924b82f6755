/*
 * Plain holder for one saved draft: its type, the topic id it belongs to and the comment text,
 * each read and written through its own getter and setter.
 */
package com.cyralin.eastfirst.business.newstopic.bean;

/**
 * One unsent comment kept by CommentDraftManager.
 */
public class NewsCommentDraftBean {
    private String draftType;
    private String topicID;
    private String comment;

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public String getTopicID() {
        return topicID;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

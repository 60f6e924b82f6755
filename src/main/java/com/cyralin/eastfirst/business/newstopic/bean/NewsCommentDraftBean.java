package com.cyralin.eastfirst.business.newstopic.bean;

/**
 * One unsent comment kept by CommentDraftManager.
 */
public class NewsCommentDraftBean {
    private String craftType;
    private String topicID;
    private String comment;

    public String getCraftType() {
        return craftType;
    }

    public void setCraftType(String craftType) {
        this.craftType = craftType;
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

package com.cyralin.eastfirst.business.newstopic.bean;

/**
 * Identifies what a comment is written for (type plus the news url); the draft key.
 */
public class NewsCommentHolderInfo {
    private String type;
    private String topicID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicID() {
        return topicID;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }
}

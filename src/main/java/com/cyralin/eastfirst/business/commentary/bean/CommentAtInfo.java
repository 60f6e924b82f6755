package com.cyralin.eastfirst.business.commentary.bean;

import java.io.Serializable;

/**
 * The user a comment replies to (or mentions): name for the reply hint, id for the self-reply check.
 */
public class CommentAtInfo implements Serializable {
    private String userid;
    private String username;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

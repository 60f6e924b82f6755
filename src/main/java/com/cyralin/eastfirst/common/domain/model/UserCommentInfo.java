/*
 * Holds the id, name and picture string of a user in a comment's like list, with a getter and a
 * setter for each, and no checks on the values stored.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * A user shown in the list of people who liked a comment.
 */
public class UserCommentInfo implements Serializable {
    private String userid;
    private String username;
    private String userpic;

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

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }
}

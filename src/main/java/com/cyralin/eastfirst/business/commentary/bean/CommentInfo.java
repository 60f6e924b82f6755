/*
 * Holds one comment as parsed from the comment service's JSON, with its replies nested as the same
 * type. The presenter, the list adapter and the detail screen read it. Only the like state, the
 * two counts, the flag and the replies can be changed after parsing.
 */
package com.cyralin.eastfirst.business.commentary.bean;

import java.io.Serializable;
import java.util.List;

/** One comment on a news item (Gson field names); {@code reviews} are its replies. */
public class CommentInfo implements Serializable {
    private String rowkey;
    private String userid;
    private String username;
    private String userpic;
    private String content;
    /**
     * Passed to AppUtils.formatTime for the time text in a comment row.
     */
    private long cts;
    /**
     * ding and rev are shown as the like count and the reply count in the list adapter's info
     * line.
     */
    private int ding;
    private int rev;
    /**
     * CommentPresenter.canTop allows a like only while this is false.
     */
    private boolean toped;
    private int commentFlag;
    private List<CommentInfo> reviews;

    public String getRowkey() {
        return rowkey;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getContent() {
        return content;
    }

    public long getCts() {
        return cts;
    }

    public int getDing() {
        return ding;
    }

    public int getRev() {
        return rev;
    }

    public boolean isToped() {
        return toped;
    }

    public List<CommentInfo> getReviews() {
        return reviews;
    }

    public void setDing(int ding) {
        this.ding = ding;
    }

    public void setRev(int rev) {
        this.rev = rev;
    }

    public void setToped(boolean toped) {
        this.toped = toped;
    }

    public void setCommentFlag(int commentFlag) {
        this.commentFlag = commentFlag;
    }

    public void setReviews(List<CommentInfo> reviews) {
        this.reviews = reviews;
    }

    public String getUserid() {
        return userid;
    }
}

/*
 * A Serializable bag of page context for one ad. Only newstype and from can be read back here; the
 * other fields are only set, and are read, if at all, through the object as a whole.
 */
package com.cyralin.eastfirst.business.ad.bean;

import java.io.Serializable;

/**
 * The page context of an ad (page url, channel, page number, slot index) sent with its show and
 * click statistics.
 */
public class DspAdStatistToServerParams implements Serializable {
    private String fr_url;
    /**
     * An int, while pgnum is a String; each is set on its own.
     */
    private int adpgnum;
    private String newstype;
    private String from;
    private String to;
    private String idx;
    private String adv_id;
    private String pgnum;

    public void setFr_url(String fr_url) {
        this.fr_url = fr_url;
    }

    public void setAdpgnum(int adpgnum) {
        this.adpgnum = adpgnum;
    }

    public String getNewstype() {
        return newstype;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public void setPgnum(String pgnum) {
        this.pgnum = pgnum;
    }
}

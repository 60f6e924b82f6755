/*
 * Pairs the ad item a landing page was opened from with a type string and three share texts:
 * subtitle, content and image address. The item and type come from the two-argument constructor or
 * their setters, while the share texts are filled only by their setters and stay null until then.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;

/**
 * What an ad landing page shares: the ad item it was opened from and the share texts built from
 * it.
 */
public class ShareAdInfo {

    private TopNewsInfo info;
    private String type;
    private String mShareSubTitle;
    private String mShareContent;
    private String mShareImageUrl;

    /**
     * The empty constructor leaves every field null, so callers fill the object through the
     * setters.
     */
    public ShareAdInfo() {
    }

    public ShareAdInfo(TopNewsInfo info, String type) {
        this.info = info;
        this.type = type;
    }

    public TopNewsInfo getInfo() {
        return info;
    }

    public void setInfo(TopNewsInfo info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Getter and setter names keep the field's m prefix, as in getmShareSubTitle.
     */
    public String getmShareSubTitle() {
        return mShareSubTitle;
    }

    public void setmShareSubTitle(String mShareSubTitle) {
        this.mShareSubTitle = mShareSubTitle;
    }

    public String getmShareContent() {
        return mShareContent;
    }

    public void setmShareContent(String mShareContent) {
        this.mShareContent = mShareContent;
    }

    public String getmShareImageUrl() {
        return mShareImageUrl;
    }

    public void setmShareImageUrl(String mShareImageUrl) {
        this.mShareImageUrl = mShareImageUrl;
    }
}

package com.cyralin.eastfirst.business.ad.params;

/**
 * The news that ads are merged into: its key, title and url, and the ad slot's parameters.
 */
public class AdRequestParams {

    private String shortUrl;
    private String title;
    private String url;
    private String adKey;
    private String adTitle;
    private String adSubTitle;
    private int pgnum;

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setTitleAndUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public void setAdParams(String adKey, String adTitle, String adSubTitle, int pgnum) {
        this.adKey = adKey;
        this.adTitle = adTitle;
        this.adSubTitle = adSubTitle;
        this.pgnum = pgnum;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public int getPgnum() {
        return pgnum;
    }
}

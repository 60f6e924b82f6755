package com.cyralin.eastfirst.business.ad.params;

/**
 * Where an ad request of a detail page comes from: page, news type, news key and page number.
 */
public class AdReportParams {

    private String shortUrl;
    private String from;
    private String type;
    private String pgnum;

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setParams(String from, String type, String shortUrl, String pgnum) {
        this.from = from;
        this.type = type;
        this.shortUrl = shortUrl;
        this.pgnum = pgnum;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getType() {
        return type;
    }

    public String getPgnum() {
        return pgnum;
    }
}

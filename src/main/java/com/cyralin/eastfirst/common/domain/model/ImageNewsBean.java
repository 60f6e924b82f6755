/*
 * Pages of a picture album, filled by Gson or built on the device through the setters.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 * One picture of an album (type 1: image url and its text), or the recommend page that follows the
 * last picture (type 2: the recommended news in data).
 */
public class ImageNewsBean implements Serializable {
    /**
     * Defaults to 1, and Gson keeps that default when the JSON has no type because the class has a
     * no-argument constructor, so a picture page need not carry the field.
     */
    private int type = 1;
    private String imageUrl;
    private String title;
    private String text;
    private String newsurl;
    /**
     * The dfh fields are kept as sent and have no setters.
     */
    private String dfhImageUrl;
    private String dfhTitle;
    private String dfhId;
    /**
     * Recommended news of a type 2 page; null on picture pages unless set.
     */
    private List<NewsEntity> data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getNewsurl() {
        return newsurl;
    }

    public void setNewsurl(String newsurl) {
        this.newsurl = newsurl;
    }

    public String getDfhImageUrl() {
        return dfhImageUrl;
    }

    public String getDfhTitle() {
        return dfhTitle;
    }

    public String getDfhId() {
        return dfhId;
    }

    public List<NewsEntity> getData() {
        return data;
    }

    public void setData(List<NewsEntity> data) {
        this.data = data;
    }
}

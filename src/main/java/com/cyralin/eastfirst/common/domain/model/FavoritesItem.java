package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;

import java.io.Serializable;

/**
 * One favourite: the news and the column id the favourites service gave it ("" for a guest's).
 */
public class FavoritesItem implements Serializable {

    private String column;
    private TopNewsInfo topNewsInfo;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public TopNewsInfo getTopNewsInfo() {
        return topNewsInfo;
    }

    public void setTopNewsInfo(TopNewsInfo topNewsInfo) {
        this.topNewsInfo = topNewsInfo;
    }
}

package com.cyralin.eastfirst.business.ad.bean;

import java.io.Serializable;

/**
 * One ad slot of a page: the position key and the index where an ad goes in the list.
 */
public class ADPositionInfo implements Serializable {

    private String position;
    private int index;

    public ADPositionInfo() {
    }

    public ADPositionInfo(String position, int index) {
        this.position = position;
        this.index = index;
    }

    public String getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }
}

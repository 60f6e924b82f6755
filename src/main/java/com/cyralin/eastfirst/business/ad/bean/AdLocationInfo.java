package com.cyralin.eastfirst.business.ad.bean;

import java.io.Serializable;

/**
 * Where an ad view was touched (down and up points, in view coordinates), sent with click reports.
 */
public class AdLocationInfo implements Serializable {
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    public AdLocationInfo(int downX, int downY, int upX, int upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }
}

/*
 * Holds screen-ad settings together with the moment they were fetched. Every field is set once in
 * the constructor, and only show_adv and download_time can be read back.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * The screen-ad settings fetched from the server, with the time they were fetched.
 */
public class ScreenAdInfo implements Serializable {

    private boolean status;
    private long delay_day;
    private boolean show_adv;
    private long interval;
    private String url;
    private long download_time;

    /**
     * The camel-case parameters go into the snake_case fields; with no setters, the values stay
     * fixed after construction.
     */
    public ScreenAdInfo(boolean status, long delayDay, boolean showAdv, long interval, String url,
                        long downloadTime) {
        this.status = status;
        this.delay_day = delayDay;
        this.show_adv = showAdv;
        this.interval = interval;
        this.url = url;
        this.download_time = downloadTime;
    }

    public boolean isShow_adv() {
        return show_adv;
    }

    public long getDownload_time() {
        return download_time;
    }
}

package com.cyralin.eastfirst.business.ad.bean;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * Download state of one ad APK (3 paused, 4 downloaded, 5 queued for a restart).
 */
public class ADDownloadStatus {

    private NewsEntity newsEntity;
    private int status;

    public NewsEntity getNewsEntity() {
        return newsEntity;
    }

    public void setNewsEntity(NewsEntity newsEntity) {
        this.newsEntity = newsEntity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * A plain holder for one cache row, with a getter and setter per field and no logic of its own.
 * AdDataPipeline.dispatch fills the ad id, the ad's Gson JSON, the creation time and the type,
 * then passes a batch of these rows to CacheAdDao.saveAll.
 */
package com.cyralin.eastfirst.business.ad.bean;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * One row of cache_ad_table: an ad kept as JSON with its times and state.
 */
public class CacheADInfo {

    /**
     * AdDataPipeline never sets this, so rows it builds keep 0 here.
     */
    private long autoID;
    private String advId;
    private String adJsonString;
    /**
     * Whole seconds since the epoch, stored as an int: AdDataPipeline writes
     * System.currentTimeMillis() / 1000.
     */
    private int createTime;
    private int cacheTime;
    private boolean overtimeUploaded;
    private int status;
    /**
     * 1 marks reported ads and 2 marks pre-cached ads, as AdDataPipeline uses the value.
     */
    private int type;
    /**
     * dispatch leaves this null and keeps the ad only as JSON in adJsonString.
     */
    private NewsEntity adNewsEntity;

    public long getAutoID() {
        return autoID;
    }

    public void setAutoID(long autoID) {
        this.autoID = autoID;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public String getAdJsonString() {
        return adJsonString;
    }

    public void setAdJsonString(String adJsonString) {
        this.adJsonString = adJsonString;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public boolean isOvertimeUploaded() {
        return overtimeUploaded;
    }

    public void setOvertimeUploaded(boolean overtimeUploaded) {
        this.overtimeUploaded = overtimeUploaded;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NewsEntity getAdNewsEntity() {
        return adNewsEntity;
    }

    public void setAdNewsEntity(NewsEntity adNewsEntity) {
        this.adNewsEntity = adNewsEntity;
    }
}

/*
 * Carries one event's fields until StatsReporter.reportRecord flattens them into an "@#"-separated
 * string and stores it as a "detailop" row. reportRecord sets the field order itself, not the
 * declaration order here. Fields with no setter are reported at their initial values, and unset
 * string fields are written as the text "null".
 */
package com.cyralin.eastfirst.business.stats.model;

/**
 * One event row. Only name, value, times and the news fields (hotNews, recommendType, supTop,
 * pageId, quality) have setters here. Count, network and scene fields stay 0, extra1 stays null
 * and formatVersion stays 1.
 */
public class StatsRecord {

    private String eventName;
    private String eventValue;
    /**
     * Reported as 0 in every flattened record, since nothing here can change it.
     */
    private int eventCount;
    /**
     * Holds milliseconds; reportRecord divides by 1000 and drops the remainder, so 1999 is sent as
     * 1.
     */
    private long startTime;
    private long endTime;
    /**
     * Sent as the sixth segment of the flattened string, so every record reports 1.
     */
    private int formatVersion = 1;
    /**
     * Also milliseconds, and sent in whole seconds like startTime and endTime.
     */
    private long reportTime;
    private int netType;
    private int networkState;
    private int sceneType;
    private int sceneId;

    /**
     * Goes into the string as the literal text "null", because string concatenation renders a null
     * reference that way.
     */
    private String extra1;
    /**
     * These five news fields are the last five segments of the flattened string, in this order,
     * ending with quality.
     */
    private String hotNews;
    private String recommendType;
    private String supTop;
    private String pageId;
    private String quality;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public int getEventCount() {
        return eventCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public int getNetType() {
        return netType;
    }

    public int getNetworkState() {
        return networkState;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getHotNews() {
        return hotNews;
    }

    public void setHotNews(String hotNews) {
        this.hotNews = hotNews;
    }

    public String getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }

    public String getSupTop() {
        return supTop;
    }

    public void setSupTop(String supTop) {
        this.supTop = supTop;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}

package com.cyralin.eastfirst.business.stats.model;

/**
 * One event row. Only name, value, times and extra2 to extra6 have setters here. Count, network
 * and scene fields stay 0, extra1 stays null and formatVersion stays 1.
 */
public class StatsRecord {

    private String eventName;
    private String eventValue;
    private int eventCount;
    private long startTime;
    private long endTime;
    private int formatVersion = 1;
    private long reportTime;
    private int netType;
    private int networkState;
    private int sceneType;
    private int sceneId;

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    private String extra6;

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

    /**
     * Set times in milliseconds, since reportRecord divides start, end and report times by 1000.
     */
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

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getExtra4() {
        return extra4;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public String getExtra5() {
        return extra5;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    public String getExtra6() {
        return extra6;
    }

    public void setExtra6(String extra6) {
        this.extra6 = extra6;
    }
}

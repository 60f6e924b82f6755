/*
 * Serializable data holder for one news item; its field names double as JSON names when Gson
 * copies it to or from NewsEntity. Its identity is its url: getUID, equals and hashCode all derive
 * from it, so two instances with the same url count as the same item in hash sets, maps and list
 * lookups. The long constructor fills only the first eighteen fields, and the rest keep Java
 * defaults until a setter runs.
 */
package com.cyralin.eastfirst.business.hotnews.data.model;

import com.cyralin.eastfirst.common.domain.model.Image;

import java.io.Serializable;
import java.util.List;

/**
 * The news item handed to the detail, video, topic and gallery screens (the "topNewsInfo" extra).
 */
public class TopNewsInfo implements Serializable {
    private String date;
    private int isnew;
    private List<Image> lbimg;
    /**
     * The first entry's src is the thumbnail shown by the favourites lists.
     */
    private List<Image> miniimg;
    private int miniimg_size;
    private String brief;
    private String source;
    private String sourceurl;
    /**
     * Title shown in the favourite rows.
     */
    private String topic;
    /**
     * kindOf treats "meinv" here as a picture album.
     */
    private String type;
    /**
     * Key of identity, and also the source of the topic cache key in NewsTopicCache.
     */
    private String url;
    private int hotnews;
    private int ispush;
    private int isJian;
    /**
     * A value of 1 makes kindOf count the item as a video, as does videonews "1".
     */
    private int isvideo;
    private String recommendtype;
    private String urlfrom;
    private int preload;
    private String isadv;
    /**
     * A value of 1 makes kindOf count the item as an album, unless it is a video.
     */
    private int istuji;
    private String picnums;
    private int comment_count;
    private int east;
    private String suptop;
    private int pgnum;
    private String searchwords;
    private int filesize;
    private String quality;
    private String video_link;
    /**
     * Compared as the string "1"; any other value, null included, leaves the video decision to
     * isvideo.
     */
    private String videonews;
    private long videoalltime;
    private String dfh_headpic;
    private String dfh_nickname;
    private String dfh_uid;
    private int issptopic;
    private boolean showAdLable;

    /**
     * No-argument constructor for reflection-based builders such as Gson; every field starts at
     * its default.
     */
    public TopNewsInfo() {
    }

    /**
     * Fields not listed here, such as videonews, istuji and comment_count, stay 0, null or false.
     */
    public TopNewsInfo(String date, int isnew, List<Image> lbimg, List<Image> miniimg, int miniimg_size, String brief, String source, String sourceurl, String topic, String type, String url, int hotnews, int ispush, int isJian, int isvideo, String recommendtype, String urlfrom, int preload) {
        this.date = date;
        this.isnew = isnew;
        this.lbimg = lbimg;
        this.miniimg = miniimg;
        this.miniimg_size = miniimg_size;
        this.brief = brief;
        this.source = source;
        this.sourceurl = sourceurl;
        this.topic = topic;
        this.type = type;
        this.url = url;
        this.hotnews = hotnews;
        this.ispush = ispush;
        this.isJian = isJian;
        this.isvideo = isvideo;
        this.recommendtype = recommendtype;
        this.urlfrom = urlfrom;
        this.preload = preload;
    }

    /** Identifies the item by its url (favorites are kept per url). */
    public int getUID() {
        // A null url gives 0. Distinct urls can share a hash, so this value alone does not prove
        // two items equal.
        return url == null ? 0 : url.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getSuptop() {
        return suptop;
    }

    public String getRecommendtype() {
        return recommendtype;
    }

    public int getPgnum() {
        return pgnum;
    }

    public int getHotnews() {
        return hotnews;
    }

    public String getTopic() {
        return topic;
    }

    public List<Image> getMiniimg() {
        return miniimg;
    }

    public String getVideonews() {
        return videonews;
    }

    public String getSearchwords() {
        return searchwords;
    }

    public String getQuality() {
        return quality;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public int getEast() {
        return east;
    }

    public String getPicnums() {
        return picnums;
    }

    public List<Image> getLbimg() {
        return lbimg;
    }

    public int getIstuji() {
        return istuji;
    }

    public String getIsadv() {
        return isadv;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public void setPicnums(String picnums) {
        this.picnums = picnums;
    }

    public void setIstuji(int istuji) {
        this.istuji = istuji;
    }

    public void setIsadv(String isadv) {
        this.isadv = isadv;
    }

    public void setEast(int east) {
        this.east = east;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setIssptopic(int issptopic) {
        this.issptopic = issptopic;
    }

    public void setVideonews(String videonews) {
        this.videonews = videonews;
    }

    public void setVideoalltime(long videoalltime) {
        this.videoalltime = videoalltime;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public void setSuptop(String suptop) {
        this.suptop = suptop;
    }

    public void setSearchwords(String searchwords) {
        this.searchwords = searchwords;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setPgnum(int pgnum) {
        this.pgnum = pgnum;
    }

    public void setMiniimg(List<Image> miniimg) {
        this.miniimg = miniimg;
    }

    public void setLbimg(List<Image> lbimg) {
        this.lbimg = lbimg;
    }

    public void setIsvideo(int isvideo) {
        this.isvideo = isvideo;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public void setDfh_uid(String dfh_uid) {
        this.dfh_uid = dfh_uid;
    }

    public void setDfh_nickname(String dfh_nickname) {
        this.dfh_nickname = dfh_nickname;
    }

    public void setDfh_headpic(String dfh_headpic) {
        this.dfh_headpic = dfh_headpic;
    }

    public void setShowAdLable(boolean showAdLable) {
        this.showAdLable = showAdLable;
    }

    /** The same news: the same url (FavoritesManager finds a stored favourite by it). */
    @Override
    public boolean equals(Object o) {
        // Returns false whenever this url is null, even against the same instance. Otherwise it is
        // a plain string comparison of urls, so all other fields may differ.
        return o instanceof TopNewsInfo && url != null && url.equals(((TopNewsInfo) o).url);
    }

    @Override
    public int hashCode() {
        // Matches equals: items with equal urls have equal UIDs, which hash-based sets need.
        return getUID();
    }
}

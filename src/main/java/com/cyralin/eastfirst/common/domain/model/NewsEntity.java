/*
 * Holds one feed row as Gson maps the server's JSON onto these field names, plus three ad tags
 * attached on the device. Most flags arrive as strings, so callers compare text, and any field the
 * JSON lacks stays null, 0 or false. A few setters let the device change a parsed row and attach
 * an ad tag.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.adsdk.core.tag.AdTag;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import java.io.Serializable;
import java.util.List;

/**
 * One row of a news feed as the server sends it (Gson field names): news, video, topic, gallery or ad.
 * The ad tags are attached on the device and are not serialized.
 */
public class NewsEntity implements Serializable {
    /**
     * Field names must match the JSON keys, since Gson maps by name; a renamed field silently
     * stays null.
     */
    private String type;
    private String url;
    private String topic;
    private String source;
    private String date;
    private String ts;
    /**
     * These flags are kept as the server's strings, so an absent flag is null, not "0".
     */
    private String isadv;
    private String isdsp;
    private String ispicnews;
    private String videonews;
    private String isvideo;
    private String suptop;
    private String hotnews;
    private String isJian;
    private String isnxw;
    private String recommendtype;
    private String urlpv;
    private String video_link;
    private String dfh_headpic;
    private String dfh_nickname;
    private String dfh_uid;
    private String picnums;
    private String quality;
    private String accurateurl;
    private String adv_id;
    private String downloadurl;
    private String packagename;
    private String isdownload;
    /**
     * position, pageidx and newsidx are strings, while index and pgnum below are ints that
     * setIndex and setPgnum can overwrite.
     */
    private String position;
    private String urlfrom;
    private String pageidx;
    private String newsidx;
    /**
     * Numeric fields default to 0 when the JSON has no value, so a 0 cannot be told apart from a
     * missing key.
     */
    private int comment_count;
    private int east;
    private int hiddendate;
    private int issptopic;
    private int istuji;
    private int preload;
    private int index;
    private int pgnum;
    private int filesize;
    private int isfullscreen;
    private int adInPageNum;
    private int adidx;
    private int isNormalNews;
    private long videoalltime;
    /**
     * Each picture list is null, not empty, when the JSON has no such key; check it before
     * indexing.
     */
    private List<Image> lbimg;
    private List<Image> miniimg;
    private List<Image> imgstr;
    private boolean showAdLable;
    /**
     * transient keeps the ad tags out of both Gson output and Java serialization, so a row passed
     * through either comes back with all three tags null.
     */
    private transient AdTag adTag;
    private transient DspAdTag dspAdTag;
    private transient GLAdTag glAdTag;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTopic() {
        return topic;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }

    public String getTs() {
        return ts;
    }

    public String getIsadv() {
        return isadv;
    }

    public String getIsdsp() {
        return isdsp;
    }

    public String getIspicnews() {
        return ispicnews;
    }

    public String getVideonews() {
        return videonews;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public String getSuptop() {
        return suptop;
    }

    public String getHotnews() {
        return hotnews;
    }

    public String getIsJian() {
        return isJian;
    }

    public String getIsnxw() {
        return isnxw;
    }

    public String getRecommendtype() {
        return recommendtype;
    }

    public String getUrlpv() {
        return urlpv;
    }

    public String getVideo_link() {
        return video_link;
    }

    public String getDfh_headpic() {
        return dfh_headpic;
    }

    public String getDfh_nickname() {
        return dfh_nickname;
    }

    public String getDfh_uid() {
        return dfh_uid;
    }

    public String getPicnums() {
        return picnums;
    }

    public String getQuality() {
        return quality;
    }

    public String getAccurateurl() {
        return accurateurl;
    }

    public String getAdv_id() {
        return adv_id;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getIsdownload() {
        return isdownload;
    }

    public String getPosition() {
        return position;
    }

    public String getUrlfrom() {
        return urlfrom;
    }

    public String getPageidx() {
        return pageidx;
    }

    public String getNewsidx() {
        return newsidx;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getEast() {
        return east;
    }

    public int getHiddendate() {
        return hiddendate;
    }

    public int getIssptopic() {
        return issptopic;
    }

    public int getIstuji() {
        return istuji;
    }

    public int getPreload() {
        return preload;
    }

    public int getIndex() {
        return index;
    }

    public int getPgnum() {
        return pgnum;
    }

    public int getFilesize() {
        return filesize;
    }

    public int getIsfullscreen() {
        return isfullscreen;
    }

    public int getAdInPageNum() {
        return adInPageNum;
    }

    public int getAdidx() {
        return adidx;
    }

    public int getIsNormalNews() {
        return isNormalNews;
    }

    public long getVideoalltime() {
        return videoalltime;
    }

    public List<Image> getLbimg() {
        return lbimg;
    }

    public List<Image> getMiniimg() {
        return miniimg;
    }

    public List<Image> getImgstr() {
        return imgstr;
    }

    /**
     * These return null for a freshly parsed row, since Gson never fills transient fields.
     */
    public AdTag getAdTag() {
        return adTag;
    }

    public DspAdTag getDspAdTag() {
        return dspAdTag;
    }

    public GLAdTag getGlAdTag() {
        return glAdTag;
    }

    /**
     * setUrl and setType change the parsed values in place, so every list holding this object sees
     * the new values.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEast(int east) {
        this.east = east;
    }

    /**
     * The only ad tag with a setter; it replaces any tag already attached and is lost on
     * serialization.
     */
    public void setGlAdTag(GLAdTag glAdTag) {
        this.glAdTag = glAdTag;
    }

    /**
     * Overwrites the server's index; the earlier value is not kept.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * isNormalNews is an int flag, unlike the string flags above, so it is compared as a number.
     */
    public void setIsNormalNews(int isNormalNews) {
        this.isNormalNews = isNormalNews;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setPgnum(int pgnum) {
        this.pgnum = pgnum;
    }

    public void setShowAdLable(boolean showAdLable) {
        this.showAdLable = showAdLable;
    }
}

/*
 * Gson-filled model of one search reply: data holds the result rows, and endkey holds the key that
 * NewsSearchActivity sends back as startkey for the next page. Gson fills the fields by their
 * names, so renaming a field breaks parsing of the reply.
 */
package com.cyralin.eastfirst.business.search.data;

import com.cyralin.eastfirst.common.domain.model.Image;

import java.io.Serializable;
import java.util.List;

/**
 * One page of search results: the items and the key of the next page (empty when none follows).
 */
public class NewsSearchInfo implements Serializable {
    private List<NewsData> data;
    private String endkey;

    public List<NewsData> getData() {
        return data;
    }

    public String getEndkey() {
        return endkey;
    }

    public static class NewsData implements Serializable {
        private String title;
        private String url;
        private String type;
        private String source;
        private String ts;
        private String date;
        /**
         * "1" marks a video result; NewsSearchActivity then also reads video_link and
         * videoalltime.
         */
        private String isvideo;
        private String video_link;
        private int hiddendate;
        /**
         * istuji 1 opens the result as image news and issptopic 1 opens it as a topic, unless the
         * result is a video; issptopic is checked before istuji.
         */
        private int istuji;
        private int issptopic;
        private String picnums;
        /**
         * The list's size becomes the image count of the opened news, and a null list counts as
         * zero.
         */
        private List<Image> imgstr;
        private long videoalltime;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getSource() {
            return source;
        }

        public String getTs() {
            return ts;
        }

        public String getDate() {
            return date;
        }

        public String getIsvideo() {
            return isvideo;
        }

        public String getVideo_link() {
            return video_link;
        }

        public int getHiddendate() {
            return hiddendate;
        }

        public int getIstuji() {
            return istuji;
        }

        public int getIssptopic() {
            return issptopic;
        }

        public String getPicnums() {
            return picnums;
        }

        public List<Image> getImgstr() {
            return imgstr;
        }

        public long getVideoalltime() {
            return videoalltime;
        }
    }
}

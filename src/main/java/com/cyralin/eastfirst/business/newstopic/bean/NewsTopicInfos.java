package com.cyralin.eastfirst.business.newstopic.bean;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * A topic as its json file gives it: the title, the header image and the news grouped in sections.
 */
public class NewsTopicInfos {
    private String topic;
    private String img;
    private List<Section> list;

    public String getTopic() {
        return topic;
    }

    public String getImg() {
        return img;
    }

    public List<Section> getList() {
        return list;
    }

    public static class Section {
        private String name;
        private List<NewsEntity> data;

        public String getName() {
            return name;
        }

        public List<NewsEntity> getData() {
            return data;
        }
    }
}

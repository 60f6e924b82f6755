package com.cyralin.eastfirst.business.video.data.model;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The related videos of one video, as the more-videos address answers them.
 */
public class RelevantVideoInfos implements Serializable {

    private List<NewsEntity> data;

    public List<NewsEntity> getData() {
        return data;
    }
}

package com.cyralin.eastfirst.business.video.domain.model;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.List;

/**
 * The cached list of a video channel.
 */
public interface VideoModel {

    /** Emits the channel's cached page, or null when there is none. */
    void loadLatest(TitleInfo titleInfo, BaseAsyncTask<InformationEntity> subscriber);

    void cacheVideos(List<NewsEntity> videos, TitleInfo titleInfo, String startKey, String newsKey);
}

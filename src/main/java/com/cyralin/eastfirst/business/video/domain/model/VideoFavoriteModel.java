/*
 * Contract for favouriting and unfavouriting a TopNewsInfo, with each result reported as a Boolean
 * through the passed BaseAsyncTask; setShortUrl stores a link for the item.
 */
package com.cyralin.eastfirst.business.video.domain.model;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;

/**
 * Favouriting of the video on the detail screen.
 */
public interface VideoFavoriteModel {

    void setShortUrl(String shortUrl);

    void favorite(TopNewsInfo topNewsInfo, BaseAsyncTask<Boolean> task);

    void unfavorite(TopNewsInfo topNewsInfo, BaseAsyncTask<Boolean> task);
}

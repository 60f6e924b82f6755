/*
 * Forwards favourite and unfavourite requests to the FavoritesManager singleton, passing the
 * caller's task through so the manager reports the Boolean result.
 */
package com.cyralin.eastfirst.business.video.domain.model.impl;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.video.domain.model.VideoFavoriteModel;
import com.cyralin.eastfirst.utils.support.FavoritesManager;

/**
 * Favourites a video through the app's FavoritesManager (local store, and the favourites
 * service for a signed-in user).
 */
public class VideoFavoriteModelImpl implements VideoFavoriteModel {

    private String shortUrl;

    @Override
    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    @Override
    public void favorite(TopNewsInfo topNewsInfo, BaseAsyncTask<Boolean> task) {
        // Always calls addFavorite, whatever the item's current state.
        FavoritesManager.getInstance().addFavorite(topNewsInfo, task);
    }

    @Override
    public void unfavorite(TopNewsInfo topNewsInfo, BaseAsyncTask<Boolean> task) {
        // Goes through toggleFavorite, so the outcome depends on the item's stored state when the
        // call runs.
        FavoritesManager.getInstance().toggleFavorite(topNewsInfo, task);
    }
}

package com.cyralin.eastfirst.business.favorite;

import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * The favourites tabs and what they show.
 */
public interface FavoriteContract {

    interface FavoriteView {
        /** The favourite articles (kind 1) or albums (kind 2). */
        void showNewsFavorites(List<FavoritesItem> newsFavoriteList);

        /** The favourite videos (kind 3). */
        void showVideoFavorites(List<NewsEntity> videoFavoriteList);

        void onLoadFailed();
    }
}

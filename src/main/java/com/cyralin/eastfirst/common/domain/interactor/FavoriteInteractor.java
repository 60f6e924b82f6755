package com.cyralin.eastfirst.common.domain.interactor;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.utils.support.FavoritesManager;

/**
 * The favourite state of a news item for detail screens, kept by FavoritesManager.
 */
public class FavoriteInteractor {

    private static final FavoriteInteractor INSTANCE = new FavoriteInteractor();

    public static FavoriteInteractor getInstance() {
        return INSTANCE;
    }

    public boolean isFavorite(TopNewsInfo news) {
        return FavoritesManager.getInstance().isFavorited(news);
    }

    public boolean isEnshrined(TopNewsInfo news) {
        return isFavorite(news);
    }

    /** Adds the item to the favourites, or removes it when it is there. */
    public void toggle(TopNewsInfo news, BaseAsyncTask<Boolean> callback) {
        if (isFavorite(news)) {
            FavoritesManager.getInstance().toggleFavorite(news, callback);
        } else {
            FavoritesManager.getInstance().addFavorite(news, callback);
        }
    }
}

/*
 * Loads every stored favourite, keeps those of the asked kind and hands them to the view.
 * loadFavorites is the only entry point, and kindOf is the rule that sorts each stored item into
 * articles, albums or videos. Videos are converted to NewsEntity before delivery; other kinds go
 * out as the stored items.
 */
package com.cyralin.eastfirst.business.favorite.presenter;

import com.cyralin.eastfirst.business.favorite.FavoriteContract;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoritesDao;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one kind of favourites from the store: 1 articles, 2 picture albums, 3 videos.
 */
public class FavoritePresenter {

    public static final int KIND_NEWS = 1;
    public static final int KIND_IMAGE = 2;
    public static final int KIND_VIDEO = 3;

    private final FavoriteContract.FavoriteView view;

    public FavoritePresenter(FavoriteContract.FavoriteView view) {
        this.view = view;
    }

    /** The kind of a favourite: a video before an album (type "meinv" or a tuji) before an article. */
    public static int kindOf(TopNewsInfo news) {
        // Checked first, so an item flagged both as a video and as an album (istuji 1) counts as a
        // video.
        if ("1".equals(news.getVideonews()) || news.getIsvideo() == 1) {
            return KIND_VIDEO;
        }
        if ("meinv".equals(news.getType()) || news.getIstuji() == 1) {
            return KIND_IMAGE;
        }
        return KIND_NEWS;
    }

    public void loadFavorites(int kind) {
        List<FavoritesItem> items;
        try {
            items = FavoritesDao.getInstance(AppUtils.getContext()).queryAll();
        } catch (RuntimeException e) {
            view.onLoadFailed();
            return;
        }
        List<FavoritesItem> chosen = new ArrayList<>();
        for (FavoritesItem item : items) {
            // Items without news data are skipped. A kind outside 1 to 3 matches nothing and
            // yields an empty list.
            if (item.getTopNewsInfo() != null && kindOf(item.getTopNewsInfo()) == kind) {
                chosen.add(item);
            }
        }
        if (kind != KIND_VIDEO) {
            view.showNewsFavorites(chosen);
            return;
        }
        Gson gson = new Gson();
        List<NewsEntity> videos = new ArrayList<>();
        for (FavoritesItem item : chosen) {
            // Copies the news through a Gson JSON tree, so NewsEntity receives the fields whose
            // JSON names match.
            videos.add(gson.fromJson(gson.toJsonTree(item.getTopNewsInfo()), NewsEntity.class));
        }
        view.showVideoFavorites(videos);
    }
}

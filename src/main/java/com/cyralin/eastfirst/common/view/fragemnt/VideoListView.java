package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * What VideoListPresenter shows. Page modes: 0 = refresh (replaces the list), 1 = newer page
 * (pull-down, goes on top), 2 = older page (load more, goes below).
 */
public interface VideoListView {
    void showRefreshing();

    /** The cached list. */
    void setNews(List<NewsEntity> list);

    /** A mode 1 page. */
    void prependNews(List<NewsEntity> list);

    /** A mode 0 page. */
    void replaceNews(List<NewsEntity> list);

    /** A mode 2 page. */
    void appendNews(List<NewsEntity> list);

    void showUpEmpty();

    void showRefreshEmpty();

    void showDownEmpty();

    void showUpFailed();

    void showRefreshFailed();

    void showDownFailed();
}

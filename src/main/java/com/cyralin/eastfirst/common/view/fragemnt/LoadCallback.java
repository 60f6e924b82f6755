package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * A video channel's answers to its list presenter, named as the fragment handles them; each
 * VideoListView call is handed to the answer for its page mode. (Inside a subclass the
 * VideoListView names are this class's own: an outer method of the same name needs its class
 * name before it.)
 */
public abstract class LoadCallback implements VideoListView {

    public abstract void onStartRefresh();

    public abstract void onRefreshSuccess(List<NewsEntity> data);

    public abstract void onRefreshFailed();

    public abstract void onRefreshRest();

    public abstract void onNewsPrepended(List<NewsEntity> data);

    public abstract void onRefreshNoNetwork();

    public abstract void onLoadMoreRest();

    public abstract void onLoadMoreSuccess(List<NewsEntity> data);

    public abstract void onLoadMoreFailed();

    public abstract void onLoadMoreEmpty();

    public abstract void onReplaceSuccess(List<NewsEntity> data);

    @Override
    public void showRefreshing() {
        onStartRefresh();
    }

    @Override
    public void setNews(List<NewsEntity> list) {
        onRefreshSuccess(list);
    }

    @Override
    public void prependNews(List<NewsEntity> list) {
        onNewsPrepended(list);
    }

    @Override
    public void replaceNews(List<NewsEntity> list) {
        onReplaceSuccess(list);
    }

    @Override
    public void appendNews(List<NewsEntity> list) {
        onLoadMoreSuccess(list);
    }

    @Override
    public void showUpEmpty() {
        onRefreshRest();
    }

    @Override
    public void showRefreshEmpty() {
        onLoadMoreRest();
    }

    @Override
    public void showDownEmpty() {
        onLoadMoreEmpty();
    }

    @Override
    public void showUpFailed() {
        onRefreshFailed();
    }

    @Override
    public void showRefreshFailed() {
        onRefreshNoNetwork();
    }

    @Override
    public void showDownFailed() {
        onLoadMoreFailed();
    }
}

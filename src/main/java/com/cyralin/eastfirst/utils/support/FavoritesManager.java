/*
 * Keeps news favorites in step between the local FavoritesDao and the server. Logged-out users
 * change the DAO directly. Logged-in users go through putFavorite and deleteFavorite requests, and
 * the DAO is updated from the responses. pendingUids links addFavorite, toggleFavorite and the add
 * response: a toggle that arrives while an add is in flight removes the UID, and the add response
 * then deletes the new server entry instead of storing it. Most local changes to non-video news
 * post code -10 through NotifyObservable.
 */
package com.cyralin.eastfirst.utils.support;

import android.content.Context;
import android.text.TextUtils;

import rx.Subscriber;
import rx.schedulers.Schedulers;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.data.remote.api.FavoritesApi;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoritesDao;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParams;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的管理类
 */
public class FavoritesManager {

    /**
     * Lazily created singleton, handed out by getInstance.
     */
    private static FavoritesManager instance;
    /**
     * UIDs whose add has started but not finished. If toggleFavorite removes a UID here, the add
     * response handler treats that add as cancelled.
     */
    private final Set<Integer> pendingUids = new HashSet<>();
    /**
     * UIDs of stored favorites: loadFavorites adds them, and a local remove or a successful server
     * delete drops them.
     */
    private final Set<Integer> favoriteUids = new HashSet<>();
    /**
     * In-memory copy of the DAO rows, refilled by loadFavorites. toggleFavorite searches it for
     * the row to delete on the server.
     */
    private List<FavoritesItem> favorites = new ArrayList<>();
    private final Lock lock = new ReentrantLock();

    private FavoritesManager() {

    }

    /**
     * 获取FavoritesManager的唯一实例
     *
     * @return FavoritesManager的唯一实例
     */
    public static FavoritesManager getInstance() {

        // Fast path without locking. The synchronized block checks again, so two first callers
        // racing here still share one instance.
        if (instance != null)
            return instance;
        synchronized (FavoritesManager.class) {
            if (instance == null) {
                instance = new FavoritesManager();
            }
            return instance;
        }
    }

    /**
     * 重新加载收藏
     */
    public void reload() {

        reloadWithLock();
    }

    private void reloadWithLock() {

        boolean locked = false;
        try {
            // Waits up to one second for the lock. unlock runs only when the lock was acquired,
            // because unlocking a ReentrantLock the thread does not hold throws
            // IllegalMonitorStateException.
            locked = lock.tryLock(1000, TimeUnit.MILLISECONDS);
            loadFavorites();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    private void loadFavorites() {

        // Clearing first keeps the list an exact copy of queryAll rather than growing on each
        // reload.
        favorites.clear();
        favorites.addAll(FavoritesDao.getInstance(AppUtils.getAppContext()).queryAll());
        for (FavoritesItem item : favorites) {
            favoriteUids.add(item.getTopNewsInfo().getUID());
        }
    }

    /**
     * 判断新闻是否已经添加到收藏
     *
     * @param news 新闻
     * @return true表示添加了，反之没有添加到收藏
     */
    public boolean isFavorited(TopNewsInfo news) {

        // Checks the DAO rather than the in-memory list, so the answer does not depend on a recent
        // reload. A null news or null URL yields false.
        return news != null && news.getUrl() != null && FavoritesDao.getInstance(AppUtils.getAppContext()).contains(news);
    }

    /**
     * 切换收藏状态
     *
     * @param news           新闻
     * @param asyncTaskResult 回调
     */
    public void toggleFavorite(final TopNewsInfo news, BaseAsyncTask<Boolean> asyncTaskResult) {

        if (news == null) {
            return;
        }

        // An add for this news is still in flight. Dropping its UID cancels that add: the response
        // handler will delete the server entry. The callback reports true at once.
        if (pendingUids.contains(news.getUID())) {
            pendingUids.remove(news.getUID());
            if (asyncTaskResult != null) {
                asyncTaskResult.onResult(true);
            }
            return;
        }
        // Reloads so the search below sees the current DAO rows.
        reloadWithLock();
        List<FavoritesItem> toDelete = new ArrayList<>();
        if (AccountManager.getInstance(AppUtils.getAppContext()).isLoggedIn()) {
            for (int i = 0; i < favorites.size(); i++) {
                FavoritesItem item = favorites.get(i);
                // Only the first matching row is deleted, even if equal news is stored more than
                // once.
                if (news.equals(item.getTopNewsInfo())) {
                    toDelete.add(item);
                    break;
                }
            }
            // Nothing stored to delete is still reported as success. This guard matters because
            // syncFavorites returns without ever calling back on an empty list.
            if (toDelete.size() == 0) {
                if (asyncTaskResult != null) {
                    asyncTaskResult.onResult(true);
                }
                return;
            }
            syncFavorites(AppUtils.getAppContext(), toDelete, asyncTaskResult);
        } else {
            boolean success = FavoritesDao.getInstance(AppUtils.getAppContext()).remove(news);
            if (success) {
                favoriteUids.remove(news.getUID());
            }
            if (!"1".equals(news.getVideonews()) && 1 != news.getIsvideo()) {
                NotifyObservable.getInstance().postCode(-10);
            }
            // asyncTaskResult is called without a null check on this path, so logged-out callers
            // must pass one.
            asyncTaskResult.onResult(success);
        }
    }

    /**
     * 添加新闻到收藏
     *
     * @param news           要添加的新闻
     * @param asyncTaskResult 回调
     */
    public void addFavorite(final TopNewsInfo news, BaseAsyncTask<Boolean> asyncTaskResult) {

        if (news == null) {
            return;
        }

        // Marked pending before either path runs. The local path clears the mark at once, and the
        // server path clears it when the request finishes.
        pendingUids.add(news.getUID());

        if (AccountManager.getInstance(AppUtils.getAppContext()).isLoggedIn()) {
            // The news URL goes in putFavorite's newsurl field.
            requestAddFavorite(AppUtils.getAppContext(), news.getUrl(), news, asyncTaskResult);
        } else {
            // Local favorites are stored under an empty column, while server-backed ones use the
            // column returned by the server.
            asyncTaskResult.onResult(addFavoriteInColumn(news, ""));
        }
    }

    /**
     * 添加一个新闻到收藏夹
     *
     * @param news   要添加的新闻
     * @param column 新闻数据库用到的专栏
     * @return true表示成功了，反之失败了
     */
    public boolean addFavoriteInColumn(TopNewsInfo news, String column) {

        boolean success;
        if (news == null) {
            success = false;
        } else {

            // Pending is cleared whatever the DAO result, so a failed local add does not leave the
            // UID marked.
            success = FavoritesDao.getInstance(AppUtils.getAppContext()).addToColumn(column, news);
            pendingUids.remove(news.getUID());

            if (!"1".equals(news.getVideonews()) && 1 != news.getIsvideo()) {
                NotifyObservable.getInstance().postCode(-10);
            }
        }

        return success;
    }

    private void requestAddFavorite(Context context, String newsUrl, final TopNewsInfo news, final BaseAsyncTask<Boolean> asyncTaskResult) {

        String accid = AccountManager.getInstance(context).getAccount(context).getAccid();
        String type = news.getType();
        int isTuji = news.getIstuji();

        String ch = "";

        // The first match wins: news with videonews "1" and istuji 1 gets "video", not "tuji".
        if ("1".equals(news.getVideonews())) {
            ch = "video";
        } else if ("meinv".equals(type)) {
            ch = "meinv";
        } else if (1 == isTuji) {
            ch = "tuji";
        } else {
            ch = "zixun";
        }

        FavoritesApi api = ApiServiceFactory.create(FavoritesApi.class);
        Subscriber<String> subscriber = new Subscriber<String>() {

            boolean success = false;

            @Override
            public void onNext(String json) {
                handleResponse(json);
            }

            // Success needs both stat 1 and a non-empty column, so {"stat":1} alone counts as a
            // failure. Malformed JSON also leaves success false.
            public void handleResponse(String json) {

                String serverColumn = "";
                try {
                    JSONObject object = new JSONObject(json);
                    success = 1 == object.optInt("stat");
                    if (success) {
                        serverColumn = object.optString("column");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                success &= !TextUtils.isEmpty(serverColumn);

                if (success) {
                    // The UID is gone from pending only if toggleFavorite cancelled this add
                    // meanwhile. The entry the server just created is then deleted again, with no
                    // callback.
                    if (!pendingUids.contains(news.getUID())) {

                        List<FavoritesItem> items = new ArrayList<>();
                        FavoritesItem item = new FavoritesItem();
                        item.setColumn(serverColumn);
                        item.setTopNewsInfo(news);
                        items.add(item);
                        syncFavorites(AppUtils.getAppContext(), items, null);
                    } else {
                        addFavoriteInColumn(news, serverColumn);
                    }
                }
            }

            @Override
            public void onCompleted() {

                // Runs after onNext, so the pending check above still sees the UID unless a toggle
                // removed it.
                pendingUids.remove(news.getUID());
                if (asyncTaskResult != null) {
                    asyncTaskResult.onResult(success);
                }
            }

            @Override
            public void onError(Throwable e) {

                pendingUids.remove(news.getUID());
                if (asyncTaskResult != null) {
                    asyncTaskResult.onResult(e);
                }
            }
        };

        // observeOn(io) means every subscriber callback, asyncTaskResult included, runs on an io
        // thread rather than the main thread.
        api.putFavorite(ApiUrls.collectionPutUrl, newsUrl, ch, accid, RequestParams.build(context)).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).subscribe(subscriber);
    }

    private void syncFavorites(final Context context, final List<FavoritesItem> items, final BaseAsyncTask<Boolean> asyncTaskResult) {
        // Returns without calling asyncTaskResult, so callers must not pass an empty list if they
        // expect a result.
        if (items == null || items.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // Columns are joined with "|": "a" and "b" build "a|b|", and the trailing bar is
            // removed below.
            sb.append(items.get(i).getColumn()).append("|");
        }

        // The category sent for the whole batch comes from the first item only.
        TopNewsInfo topNewsInfo = items.get(0).getTopNewsInfo();
        String type = topNewsInfo.getType();
        int isTuji = topNewsInfo.getIstuji();
        String ch = "zixun";

        if ("1".equals(topNewsInfo.getVideonews())) {
            ch = "video";
        } else if ("meinv".equals(type)) {
            ch = "meinv";
        } else if (1 == isTuji) {
            ch = "tuji";
        }

        // Safe because the list is non-empty here, so at least one bar was appended.
        sb.delete(sb.length() - 1, sb.length());
        String column = sb.toString();
        String accid = AccountManager.getInstance(context).getAccount(context).getAccid();
        FavoritesApi api = ApiServiceFactory.create(FavoritesApi.class);
        Subscriber<String> subscriber = new Subscriber<String>() {

            boolean success = false;

            @Override
            public void onNext(String result) {
                handleResponse(result);
            }

            public void handleResponse(String json) {

                try {
                    JSONObject object = new JSONObject(json);
                    success = 1 == object.optInt("stat");
                    if (success) {
                        for (FavoritesItem item : items) {
                            synchronized (favoriteUids) {
                                favoriteUids.remove(item.getTopNewsInfo().getUID());
                            }
                        }
                        // Local rows are removed only after the server confirms with stat 1. A
                        // failed delete keeps them.
                        FavoritesDao.getInstance(context).delete(items);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

                for (FavoritesItem item : items) {
                    // Posts code -10 at most once per batch, as soon as any item is not a video.
                    if (!"1".equals(item.getTopNewsInfo().getVideonews()) && 1 != item.getTopNewsInfo().getIsvideo()) {
                        NotifyObservable.getInstance().postCode(-10);
                        break;
                    }
                }

                if (asyncTaskResult != null) {
                    asyncTaskResult.onResult(success);
                }
            }

            @Override
            public void onError(Throwable e) {

                if (asyncTaskResult != null) {
                    asyncTaskResult.onResult(e);
                }
            }
        };

        api.deleteFavorite(ApiUrls.collectionDeleteUrl, ch, column, accid, RequestParams.build(context)).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).subscribe(subscriber);

    }
}

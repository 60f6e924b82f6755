/*
 * Keeps favourite news items in a SQLite table keyed by url. Each row stores the item as Gson
 * JSON, together with its column label and the time it was saved. One lazily created instance owns
 * the open helper, and every public method is synchronized on it, so calls from different threads
 * run one at a time. addToColumn writes or overwrites a row, contains, remove and delete find rows
 * by the item's url, and queryAll rebuilds FavoritesItem objects from the stored JSON.
 */
package com.cyralin.eastfirst.common.data.local.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyralin.common.base.BaseDao;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites on this device, one row per news url (newest first), in favorites.db.
 */
public class FavoritesDao extends BaseDao {

    private static final String TABLE = "favorites";
    private static FavoritesDao instance;

    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    private FavoritesDao(Context context) {
        // The application context is passed so that the helper, which lives as long as the
        // singleton, holds no activity.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "favorites.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is the primary key, so replace in addToColumn overwrites the row of a url
                // that is already saved instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, news_column TEXT,"
                        + " news TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The class lock makes sure concurrent first calls create only one instance; the context of
     * every later call is ignored.
     */
    public static synchronized FavoritesDao getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesDao(context);
        }
        return instance;
    }

    public synchronized List<FavoritesItem> queryAll() {
        List<FavoritesItem> items = new ArrayList<>();
        // Rows are read newest first, and rowid DESC breaks ties between rows saved in the same
        // millisecond in favour of the later insert.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"news_column", "news"},
                null, null, null, null, "time DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                FavoritesItem item = new FavoritesItem();
                item.setColumn(cursor.getString(0));
                item.setTopNewsInfo(gson.fromJson(cursor.getString(1), TopNewsInfo.class));
                items.add(item);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when Gson fails on a stored
            // row.
            cursor.close();
        }
        return items;
    }

    public synchronized boolean contains(TopNewsInfo news) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"url"}, "url = ?",
                new String[]{news.getUrl()}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized boolean remove(TopNewsInfo news) {
        // delete returns the number of rows it removed, so the result is true only when the url
        // was saved.
        return helper.getWritableDatabase().delete(TABLE, "url = ?", new String[]{news.getUrl()}) > 0;
    }

    public synchronized boolean addToColumn(String column, TopNewsInfo news) {
        // A null url could match no row in contains or remove, so nothing is written and false is
        // returned.
        if (news.getUrl() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("url", news.getUrl());
        values.put("news_column", column);
        values.put("news", gson.toJson(news));
        // Because replace rewrites this time, saving a url again moves it to the top of queryAll.
        values.put("time", System.currentTimeMillis());
        // replace returns -1 when the row could not be written.
        return helper.getWritableDatabase().replace(TABLE, null, values) != -1;
    }

    /** Removes the given favourites. */
    public synchronized void delete(List<FavoritesItem> items) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each item is deleted on its own; an item whose url matches no row is simply passed over.
        for (FavoritesItem item : items) {
            db.delete(TABLE, "url = ?", new String[]{item.getTopNewsInfo().getUrl()});
        }
    }
}

package com.cyralin.eastfirst.common.data.local.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database (cache_ad_table for cached ads).
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "eastfirst.db";
    private static final int DB_VERSION = 1;
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists cache_ad_table(_auto_id INTEGER PRIMARY KEY AUTOINCREMENT, adv_id TEXT, "
                + "ad_json_string TEXT, create_time INTEGER, overtime_time INTEGER, is_overtime_uploaded INTEGER, "
                + "ad_status INTEGER, ad_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * The connection stays open for the process: closing it here would cut off other threads
     * still using the shared database.
     */
    public void closeDatabase() {
    }
}

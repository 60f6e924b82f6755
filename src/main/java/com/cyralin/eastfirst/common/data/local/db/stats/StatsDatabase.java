/*
 * Stores stats events in a SQLite table: an autoincrement id, the event name, a value string and a
 * time in milliseconds, behind one lazily created instance. Writers call insert. A reader counts a
 * time window with countBetween, reads it page by page with queryBatch, and then clears it with
 * deleteBetween or drops everything older with deleteBefore. Every window is half-open (start
 * included, end excluded), so adjacent windows such as one day and the next never share a row. All
 * public methods are synchronized on the instance.
 */
package com.cyralin.eastfirst.common.data.local.db.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyralin.eastfirst.business.stats.model.StatsBatch;

import org.json.JSONArray;

/**
 * Local store of stats events (name, value, time in ms), kept until a day's batch is confirmed.
 */
public class StatsDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "stats";
    private static StatsDatabase instance;

    private StatsDatabase(Context context) {
        super(context, "stats.db", null, 1);
    }

    public static synchronized StatsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id records insertion order, which queryBatch uses for stable paging.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, value TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(String name, String value, long timeMs) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        values.put("time", timeMs);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized int countBetween(long startMs, long endMs) {
        // The bounds are bound as text, but the time column has INTEGER affinity, so SQLite turns
        // them into numbers before comparing.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE
                + " WHERE time >= ? AND time < ?", new String[]{"" + startMs, "" + endMs});
        try {
            // COUNT(*) always yields one row; the 0 fallback only covers a cursor that
            // unexpectedly has none.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * One page of the rows in [startMs, endMs), split by event name; a kind with no row stays null.
     */
    public synchronized StatsBatch queryBatch(String clickName, String onlineName, String detailName,
                                              long startMs, long endMs, int limit, int offset) {
        // Ordering by _id keeps pages stable. With limit 100, offsets 0, 100 and 200 read rows 1
        // to 100, 101 to 200 and 201 to 300 of the window, as long as rows in it are not deleted
        // between calls.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, value FROM " + TABLE
                        + " WHERE time >= ? AND time < ? ORDER BY _id LIMIT ? OFFSET ?",
                new String[]{"" + startMs, "" + endMs, "" + limit, "" + offset});
        StatsBatch batch = new StatsBatch();
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String value = cursor.getString(1);
                // Rows with a null name, or with a name matching none of the three, still use up a
                // place in the page. A page can therefore hold fewer values than limit.
                if (name == null) {
                    continue;
                }
                // The names are tested in order, so if clickName equals onlineName the row goes to
                // the click array.
                if (name.equals(clickName)) {
                    if (batch.getClickArray() == null) batch.setClickArray(new JSONArray());
                    batch.getClickArray().put(value);
                } else if (name.equals(onlineName)) {
                    if (batch.getOnlineArray() == null) batch.setOnlineArray(new JSONArray());
                    batch.getOnlineArray().put(value);
                } else if (name.equals(detailName)) {
                    if (batch.getDetailArray() == null) batch.setDetailArray(new JSONArray());
                    batch.getDetailArray().put(value);
                }
            }
        } finally {
            cursor.close();
        }
        return batch;
    }

    public synchronized void deleteBefore(long timeMs) {
        // The comparison is strict, so a row stamped exactly timeMs is kept.
        getWritableDatabase().delete(TABLE, "time < ?", new String[]{"" + timeMs});
    }

    public synchronized void deleteBetween(long startMs, long endMs) {
        // These are the same bounds as countBetween and queryBatch. Deleting with the window just
        // read removes the rows that were counted, plus any inserted into that window in the
        // meantime.
        getWritableDatabase().delete(TABLE, "time >= ? AND time < ?", new String[]{"" + startMs, "" + endMs});
    }
}

/*
 * Stores cached ads in the SQLite table cache_ad_table through the shared DbHelper, one row per
 * CacheADInfo holding the ad as JSON. Every database method synchronizes on one static lock;
 * saveAll and getAll close the database through DbHelper when done, the delete methods do not.
 * getAll returns only ad_type 2 rows, newest first, with the JSON parsed back into a NewsEntity,
 * and deleteAllCacheAds removes only that type; the other deletes match on adv_id. Exceptions are
 * printed and swallowed, so callers see empty or partial results rather than errors.
 */
package com.cyralin.eastfirst.business.ad.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyralin.common.base.BaseDao;
import com.cyralin.eastfirst.business.ad.bean.CacheADInfo;
import com.cyralin.eastfirst.common.data.local.db.helper.DbHelper;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

public class CacheAdDao extends BaseDao {

    /**
     * Zero-length array used only as a shared monitor for all database work.
     */
    private static final byte[] lock = new byte[0];

    private DbHelper dbHelper;

    private static CacheAdDao instance;

    public static CacheAdDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheAdDao.class) {
                if (instance == null) {
                    instance = new CacheAdDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private CacheAdDao(Context context) {
        this.dbHelper = DbHelper.getInstance(context);
    }


    public synchronized void saveAll(List<CacheADInfo> ads) {
        // A null list is a no-op; null entries are skipped because toContentValues returns null
        // for them.
        if (ads == null) return;

        synchronized (lock) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getDatabase();
                // All inserts run in one transaction and are committed together once
                // setTransactionSuccessful is reached.
                database.beginTransaction();
                for (CacheADInfo info : ads) {
                    ContentValues values = toContentValues(info);
                    if (values != null) {
                        database.insert("cache_ad_table", null, values);
                    }
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if(dbHelper!=null){
                    dbHelper.closeDatabase();
                }
            }
        }
    }

    public List<CacheADInfo> getAll(){
        List<CacheADInfo> ads = new ArrayList<>();
        synchronized (lock){
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try{
                long current = System.currentTimeMillis();
                database = dbHelper.getDatabase();
                // Only type 2 rows, newest create_time first.
                cursor = database.rawQuery("select * from cache_ad_table where ad_type=2 order by create_time desc;", null);
                if (cursor != null) {
                    // On an empty result moveToFirst leaves the cursor after the last row, so the
                    // loop never runs and an empty list is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ads.add(fromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                if(dbHelper!=null){
                    dbHelper.closeDatabase();
                }
            }
        }

        return ads;
    }

    public void deleteById(String id){
        synchronized (lock){
            SQLiteDatabase database = null;
            try{
                database = dbHelper.getDatabase();
                // Exact match on adv_id; unlike deleteByIds there is no pattern matching.
                database.delete("cache_ad_table", "adv_id=?", new String[]{id});
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void deleteAllCacheAds(){
        synchronized (lock){
            SQLiteDatabase database = null;
            try{
                database = dbHelper.getDatabase();
                // Removes only type 2 rows, the same set getAll reads.
                database.delete("cache_ad_table", "ad_type=?", new String[]{"2"});
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    private CacheADInfo fromCursor(Cursor cursor){
        CacheADInfo info = new CacheADInfo();

        // Columns are looked up by name, so column order in the table does not matter.
        info.setAutoID(cursor.getLong(cursor.getColumnIndex("_auto_id")));
        info.setAdvId(cursor.getString(cursor.getColumnIndex("adv_id")));
        info.setAdJsonString(cursor.getString(cursor.getColumnIndex("ad_json_string")));
        info.setCreateTime(cursor.getInt(cursor.getColumnIndex("create_time")));
        // The overtime_time column is the one that carries the cache time.
        info.setCacheTime(cursor.getInt(cursor.getColumnIndex("overtime_time")));
        // Stored as an integer; only 1 counts as true.
        info.setOvertimeUploaded(cursor.getInt(cursor.getColumnIndex("is_overtime_uploaded"))==1);
        info.setStatus(cursor.getInt(cursor.getColumnIndex("ad_status")));
        info.setType(cursor.getInt(cursor.getColumnIndex("ad_type")));

        String jsonString = info.getAdJsonString();
        if (!TextUtils.isEmpty(jsonString)) {
            try{
                Gson parser = new Gson();
                // Bad JSON is logged and leaves the entity null, but the row is still returned.
                NewsEntity ad = parser.fromJson(jsonString, NewsEntity.class);
                info.setAdNewsEntity(ad);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return info;
    }

    private ContentValues toContentValues(CacheADInfo info){
        if (info == null) return null;
        ContentValues values = new ContentValues();
        // _auto_id is not written here; the row id is read back in fromCursor.
        values.put("adv_id", info.getAdvId());
        values.put("ad_json_string", info.getAdJsonString());
        values.put("create_time", info.getCreateTime());
        values.put("overtime_time", info.getCacheTime());
        // The boolean goes into ContentValues and lands in SQLite as 1 or 0, matching the ==1 test
        // in fromCursor.
        values.put("is_overtime_uploaded", info.isOvertimeUploaded());
        values.put("ad_status", info.getStatus());
        values.put("ad_type", info.getType());
        return values;
    }

    /**
     * 根据ids删除广告
     */
    public void deleteByIds(String ids) {
        // Example: "a,b" runs "delete from cache_ad_table where adv_id like ? or adv_id like ? "
        // with args [a, b]; null or empty ids run nothing.
        List<String> idArgs = new ArrayList<>();
        String idWhereClause = buildIdWhereClause(ids, idArgs);
        if (!TextUtils.isEmpty(ids)) {
            synchronized (lock) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getDatabase();
                    String sql = "delete from cache_ad_table where " + idWhereClause;
                    // Matching uses LIKE with bound args, so % or _ inside an id act as patterns.
                    db.execSQL(sql, idArgs.toArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private String buildIdWhereClause(String ids, List<String> idArgs) {
        String result = null;

        if (!TextUtils.isEmpty(ids)) {
            // String.split drops trailing empty parts, so "a,b," gives [a, b]; empty parts in the
            // middle are skipped below, so "a,,b" also yields two terms.
            String[] idParts = ids.split(",");
            if (idParts != null) {

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < idParts.length; i++) {
                    String id = idParts[i];
                    if (id != null && !id.equals("")) {
                        String term = "adv_id like ? ";
                        idArgs.add(id);
                        // "or " is joined after every term except the one at the last index.
                        if (i == idParts.length - 1) {
                            sb.append(term);
                        } else {
                            sb.append(term + "or ");
                        }
                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }
}

/*
 * Caches JSON response strings in the json_cache table, keyed by UrlHelper.getCacheKey. Each row
 * stores the data encoded by Utils.encodeWithHeader, the time it was added in milliseconds, and a
 * lifetime in seconds. CacheData combines the two to decide expiry. Saving updates an existing row
 * or inserts one, touching restarts the lifetime, and a lifetime of zero or less deletes the row.
 */
package com.norlano.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norlano.database.DBHelper;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalJsonCache {

    private static String[] columns = new String[] {"data", "add_time",
            "cache_span"};

    public static class CacheData {

        public String data;
        /**
         * Epoch milliseconds, as written by saveCache and touchCache.
         */
        public long addTime;
        public long cacheSpan;// in seconds

        public CacheData() {
            this(null, 0, 0);
        }

        public CacheData(String data, long addTime, long cacheSpanInS) {
            super();
            this.data = data;
            this.addTime = addTime;
            this.cacheSpan = cacheSpanInS;
        }

        /**
         * Passes data through Utils.decodeWithHeader before parsing. Returns null for empty or
         * unparsable data.
         */
        public JSONObject toJson() {
            if (!TextUtils.isEmpty(data)) {
                try {
                    return new JSONObject(Utils.decodeWithHeader(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public boolean isExpired() {
            // Missing data or a lifetime of zero or less always counts as expired.
            if (TextUtils.isEmpty(data) || cacheSpan <= 0) {
                return true;
            }
            // Seconds are scaled to milliseconds. Example: addTime 1,000,000 with a span of 60
            // expires after 1,060,000.
            long expiredTime = addTime + cacheSpan * 1000;
            return System.currentTimeMillis() > expiredTime;
        }

        @Override
        public String toString() {
            String expireTime = Utils.formatDateTime(new Date(addTime + cacheSpan * 1000));
            return String.format("[expire: %b, expire time: %s, data: %s]", isExpired(),
                    expireTime, data);
        }
    }

    public static CacheData getCache(UrlHelper urlHelper) {
        // A null helper gives an empty CacheData, which isExpired reports as expired.
        CacheData cache = new CacheData();
        if (urlHelper != null) {
            cache = queryCache(urlHelper.getCacheKey());
        }
        return cache;
    }

    public static void touchCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only add_time changes, so the existing data lives for a full span from now. A missing
        // key updates no row.
        values.put("add_time", System.currentTimeMillis());
        db.update("json_cache", values, "key =?", new String[] {key});
    }

    /**
     * @param key cache key
     * @param data json string
     * @param cacheSpanInS in seconds
     */
    public static void saveCache(String key, String data, int cacheSpanInS) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return;
        }
        // A lifetime of zero or less removes the entry instead of storing it.
        if (cacheSpanInS <= 0) {
            deleteCache(key);
        } else {
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("data", Utils.encodeWithHeader(data));
            values.put("cache_span", cacheSpanInS);
            values.put("add_time", now);
            SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
            // Update first, then insert only when no row matched.
            int count = db.update("json_cache", values, "key =?", new String[] {key});
            if (count <= 0) {
                db.insert("json_cache", null, values);
            }
        }
    }

    private static CacheData queryCache(String key) {
        CacheData result = new CacheData();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        // Newest row first, so if a key has duplicate rows the latest one wins.
        Cursor c = db.query("json_cache", columns, "key =?", new String[] {key}, null, null,
                "_id DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                String data = Utils.decodeWithHeader(c.getString(c.getColumnIndex("data")));
                long addTime = c.getLong(c.getColumnIndex("add_time"));
                long cacheSpanInS = c.getLong(c.getColumnIndex("cache_span"));
                result = new CacheData(data, addTime, cacheSpanInS);
            }
            c.close();
        }
        return result;
    }

    public static void removeCache(UrlHelper urlHelper) {
        if (urlHelper != null) {
            deleteCache(urlHelper.getCacheKey());
        }
    }

    /**
     * Restarts the expiry window for the helper's key without rewriting the data.
     */
    public static void refreshCache(UrlHelper urlHelper) {
        touchCache(urlHelper.getCacheKey());
    }

    private static void deleteCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        db.delete("json_cache", "key =?", new String[] {key});
    }
}

/*
 * Stores draft strings by key in the draft_cache table of the app database. Reads return an empty
 * string when there is no row. Saving an empty or null value deletes the row; any other value
 * updates the row in place or inserts a new one.
 */
package com.norlano.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norlano.database.DBHelper;

public class DraftCache {

    private static String[] columns = new String[] {"value"};

    /**
     * An empty key returns "" without a query. Only the first matching row is read.
     */
    public static String getDraft(String key) {
        String result = "";
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        Cursor c = db.query("draft_cache", columns, "key=?", new String[] {key},
                null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                result = c.getString(c.getColumnIndex("value"));
            }
            c.close();
        }
        return result;
    }

    /**
     * A null or empty value counts as a request to delete the draft.
     */
    public static void saveDraft(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            deleteDraft(key);
        } else {
            insertOrUpdateDraft(key, value);
        }
    }

    private static void deleteDraft(String key) {
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        db.delete("draft_cache", "key=?", new String[] {key});
    }

    private static void insertOrUpdateDraft(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Update first, then insert only if no row was changed, so each key keeps a single row.
        int count = db.update("draft_cache", values, "key=?", new String[] {key});
        if (count <= 0) {
            db.insert("draft_cache", null, values);
        }
    }
}

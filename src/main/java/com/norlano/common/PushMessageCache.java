/*
 * Reads cached push messages from the push_cache table of the shared DBHelper database and returns
 * them as CacheData value objects. Only rows dated after a cutoff three months before now are
 * returned. A logged-in user gets rows with their own _user_id plus rows with an empty _user_id. A
 * logged-out user gets only the empty-_user_id rows.
 */
package com.norlano.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlano.HSApplication;
import com.norlano.database.DBHelper;
import com.norlano.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PushMessageCache {
	private static String[] columns = new String[] { "title", "content", "custom_content", "date" };

	public static List<CacheData> queryRecentMessages() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -3);
		// The cutoff is formatted with Utils.formatDateTime and compared with the stored date text
		// in the query.
		Date dateLimit = cal.getTime();
		String selection, selectionArgs[];
		if (HSApplication.isLoggedIn()) {
			String userId = HSApplication.getUserInfo().getUserId();
			selection = "(_user_id = ? OR _user_id = ? ) AND date > ? ";
			selectionArgs = new String[] { userId, "", Utils.formatDateTime(dateLimit) };
		} else {
			selection = "_user_id = ? AND date > ? ";
			selectionArgs = new String[] { "", Utils.formatDateTime(dateLimit) };
		}
		SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
		// A null projection returns every column, which the loop reads by name; no ORDER BY is
		// given, so rows come back in whatever order SQLite yields them.
		Cursor c = db.query( "push_cache", null, selection, selectionArgs, null, null, null );
		List<PushMessageCache.CacheData> result = new ArrayList<PushMessageCache.CacheData>();
		// The cursor is closed after the last row, and no match yields an empty list rather than
		// null.
		if ( c != null ) {
			while ( c.moveToNext() ) {
				String title = c.getString( c.getColumnIndex( "title" ) );
				String content = c.getString( c.getColumnIndex( "content" ) );
				String customContent = c.getString( c.getColumnIndex("custom_content"));
				String date = c.getString( c.getColumnIndex( "date" ) );
				result.add(new PushMessageCache.CacheData(title, content, customContent, date));
			}
			c.close();
		}
		return result;
	}

	/**
	 * Plain holder for one cached row; the no-argument constructor leaves all four fields null.
	 */
	public static class CacheData {
		private String title, content, customContent, date;

		public CacheData() {
		}

		public CacheData(String title, String content, String customContent, String date) {
			this.title = title;
			this.content = content;
			this.customContent = customContent;
			this.date = date;
		}

		public String getContent() {
			return content;
		}

		public String getCustomContent() {
			return customContent;
		}

		public String getTitle() {
			return title;
		}

		public String getDate() {
			return date;
		}
	}
}

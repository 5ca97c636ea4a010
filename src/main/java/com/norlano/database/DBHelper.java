/*
 * Singleton SQLiteOpenHelper for the app database at version 2. A fresh install runs onCreate and
 * builds all four tables. A database at version 1 has only push_cache added in onUpgrade.
 * PushMessageCache reads push_cache through getInstance.
 */
package com.norlano.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlano.HSApplication;

public class DBHelper extends SQLiteOpenHelper {
	public static DBHelper getInstance() {
		// The helper is built on first use from the application context and reused afterwards.
		if ( instance == null )
			instance = new DBHelper( HSApplication.getContext() );

		return instance;
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL( "CREATE TABLE json_cache (_id INTEGER PRIMARY KEY, key TEXT NOT NULL, data TEXT NOT NULL, add_time INTEGER DEFAULT 0,"
				+"cache_span INTEGER DEFAULT 0);");
		db.execSQL( "CREATE TABLE draft_cache (_id INTEGER PRIMARY KEY, key TEXT NOT NULL, value TEXT NOT NULL);" );
		createPushCacheTable( db );
		createSearchHistoryTable( db );
	}

	private void createSearchHistoryTable( SQLiteDatabase db ) {
		db.execSQL( "create table search_history (_id integer primary key, type text not null, value text not null);" );
	}

	private void createPushCacheTable(SQLiteDatabase db) {
		// Every column is NOT NULL, so inserts must supply _user_id, title, content,
		// custom_content and date; PushMessageCache filters on _user_id and date.
		db.execSQL( "CREATE TABLE push_cache (_id INTEGER PRIMARY KEY, _user_id TEXT NOT NULL, title TEXT NOT NULL, content TEXT NOT NULL,"
				+" custom_content TEXT NOT NULL, date TEXT NOT NULL);" );
	}

	public DBHelper(Context context) {
		super( context, "zalsaro.db", null, 2 );
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables( db );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if ( oldVersion < 2 ) {
			createPushCacheTable( db );
		}
	}

	public static DBHelper instance = null;

}

/*
 * Stores the correct answer and the user's answer for each question id in the AnswerList table.
 * getInstance creates the helper once and opens the static db that every other method uses, so it
 * must run before any insert, query, update or delete. Queries return open Cursors that are left
 * to the caller.
 */
package com.norlano.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlano.util.MyLog;

public class QuestionAnswerDBHelper extends SQLiteOpenHelper {
	private static QuestionAnswerDBHelper instance = null;
	/**
	 * Shared by all calls; it is set only in getInstance, not by the public constructor.
	 */
	private static SQLiteDatabase db = null;

	public static synchronized QuestionAnswerDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new QuestionAnswerDBHelper(context);
		}
		if (db == null) {
			db = instance.getReadableDatabase();
		}
		return instance;
	}
	
	public QuestionAnswerDBHelper(Context context) {
		super(context, "QuestionChoice.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MyLog.debug("choice", "onCreate= = going");
		String sql = "CREATE TABLE IF NOT EXISTS AnswerList(_id integer primary key autoincrement" 
				+ ",questionId varchar(40) not null default '0' " //题目ID
				+ ",correctAnswer varchar(10) not null default '0' " //正确答案
				+ ",userAnswer varchar(10) not null default '0' " //用户答案
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Values go in the order questionId, correctAnswer, userAnswer. questionId has no unique
	 * constraint, so a second insert for the same id adds another row.
	 */
	public void insertAnswer(String[] insertValues){
		db.execSQL("INSERT INTO AnswerList(questionId,correctAnswer,userAnswer) values(?,?,?)", insertValues);
	}
	
	public Cursor queryUserAnswer(String[] params) {
		
		// params holds the single question id to look up.
		return db.rawQuery("select userAnswer from AnswerList where questionId=?", params);
	}
	public Cursor queryAnswers(String[] questionIds) {
		int arrLength = questionIds.length;
		StringBuilder placeHolders = new StringBuilder();
		// Three ids expand to "(?,?,?)", bound to questionIds by position.
		placeHolders.append("(?");
		for (int i = 0; i < arrLength - 1; i++) {
			placeHolders.append(",?");
		}
		placeHolders.append(")");
		
		return db.rawQuery("select questionId,correctAnswer,userAnswer from AnswerList where questionId IN "+placeHolders, questionIds);
	}
	
	public void updateAnswer(String[] params){
		// params order is correctAnswer, userAnswer, questionId, matching the placeholders; every
		// row with that id is updated.
		db.execSQL("UPDATE AnswerList SET correctAnswer=?,userAnswer=? WHERE questionId=?",params);
	}
	
	public int deleteAnswers(String[] params) {
		int arrLength = params.length;
		StringBuilder placeHolders = new StringBuilder();
		placeHolders.append("(?");
		for (int i = 0; i < arrLength - 1; i++) {
			placeHolders.append(",?");
		}
		placeHolders.append(")");
		// Returns the number of rows removed.
		return db.delete("AnswerList", "questionId IN"+placeHolders, params);
	}
}

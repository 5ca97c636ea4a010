/*
 * Singleton SQLite store for video downloads, with one VideoDownloadList row per video holding its
 * course, file and progress details and a downloadState code. State changes are guarded updates.
 * queueVideo and resumeAllVideos move paused or failed rows to queued, and completeVideo moves
 * paused rows to downloaded. updateDownloadState and updateDownloadStates change a row only if it
 * still holds the expected old state. Query methods return open Cursors for the caller to close,
 * and list deletes expand ids into IN placeholders. onUpgrade migrates rows from the version 1
 * table into the layout with file_key.
 */
package com.norlano.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;
import com.norlano.HSApplication;

import java.util.List;

/** 视频信息数据库 */
public class DBHelperVideoDownload extends SQLiteOpenHelper {
	private static DBHelperVideoDownload instance = null;

	/**
	 * 返回SQLite数据库操作类单例
	 * */
	public static synchronized DBHelperVideoDownload getInstance() {
		// The whole method is synchronized, so two threads cannot both find instance null and
		// build two helpers.
		if (instance == null) {
			synchronized (DBHelperVideoDownload.class) {
				instance = new DBHelperVideoDownload( HSApplication.getContext() );
			}
		}

		return instance;
	}

	/** 初始化SQLite数据库参数 */
	private DBHelperVideoDownload(Context context) {
		// Version 2 here is what makes SQLiteOpenHelper call onUpgrade on databases created at
		// version 1.
		super( context, "VideoDownload.db", null, 2 );
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 有些表字段的长度也不知道是否可以，可以再评估下，尤其是ID，URL等
		String sql = "CREATE TABLE IF NOT EXISTS VideoDownloadList(_id integer primary key autoincrement"
				+ ",userId varchar(50) not null default '0'" // 用户ID
				+ ",courseId varchar(10) not null default '0'" // 课程ID
				+ ",courseName varchar(50) not null default '0'" // 课程名称
				+ ",courseImage varchar(200) not null default '0'" // 课程封面
				+ ",courseTeacherName varchar(50) not null default '0'" // 老师名字
				+ ",courseVideoNum varchar(10) not null default '0'" // 视频数量
				+ ",videoId varchar(20) not null default '0'" // 课程视频ID
				+ ",videoPath varchar(200) not null default '0'" // 视频URL
				+ ",videoName varchar(50) not null default '0'" // 视频名字
				+ ",videoImage varchar(200) not null default '0'" // 视频截图URL
				+ ",videoProgress varchar(20) not null default '0'" // 下载的进度
				+ ",videoDuration varchar(20) not null default '0'" // 视频播放时长，非文件大小
				+ ",videoSize varchar(20) not null default '0'" // 视频文件大小
				// 该视频下载状态; 1=正在队列,2=已下载,0=暂停,3=下载错误
				+ ",downloadState varchar(5) not null default 1"
				+ ",file_key varchar(32) not null default '0'" + ")"
				;

		db.execSQL( sql );
		Logger.i("create database");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// 先把旧表改名，再按新结构建表并拷贝旧数据，新增的 file_key 列填空格
			db.execSQL("ALTER TABLE VideoDownloadList RENAME TO temp_VideoDownloadList");
			String sql = "CREATE TABLE IF NOT EXISTS VideoDownloadList(_id integer primary key autoincrement"
					+ ",userId varchar(50) not null default '0'" // 用户ID
					+ ",courseId varchar(10) not null default '0'" // 课程ID
					+ ",courseName varchar(50) not null default '0'" // 课程名称
					+ ",courseImage varchar(200) not null default '0'" // 课程封面
					+ ",courseTeacherName varchar(50) not null default '0'" // 老师名字
					+ ",courseVideoNum varchar(10) not null default '0'" // 视频数量
					+ ",videoId varchar(20) not null default '0'" // 课程视频ID
					+ ",videoPath varchar(200) not null default '0'" // 视频URL
					+ ",videoName varchar(50) not null default '0'" // 视频名字
					+ ",videoImage varchar(200) not null default '0'" // 视频截图URL
					+ ",videoProgress varchar(20) not null default '0'" // 下载的进度
					+ ",videoDuration varchar(20) not null default '0'" // 视频播放时长，非文件大小
					+ ",videoSize varchar(20) not null default '0'" // 视频文件大小
					// 该视频下载状态; 1=正在队列,2=已下载,0=暂停,3=下载错误
					+ ",downloadState varchar(5) not null default 1"
					+ ",file_key varchar(32) not null default '0'" + ")"
					;
			db.execSQL( sql);
			
			// SELECT *,' ' appends one value for the new last column, so an old table with 15
			// columns (_id through downloadState, in the same order) fills all 16. Rows migrated
			// this way get a single space as file_key instead of the '0' default.
			db.execSQL("INSERT INTO VideoDownloadList SELECT *,' ' FROM temp_VideoDownloadList");
			db.execSQL("DROP TABLE temp_VideoDownloadList");
			
			Logger.i("update database");
		}
	}

	/**
	 * 通过视频id修改视频信息
	 */
	public int updateVideo(ContentValues values, String id) {
		String where = "videoId =? ";
		String[] whereValue = { id };
		// Returns the number of rows changed; every row with this videoId receives the values.
		return this.getReadableDatabase().update(
				"VideoDownloadList", values, where, whereValue );
	}

	/**
	 * 获取数据库中该视频id的名字、路径和下载状态
	 */
	public Cursor queryVideo(String id) {
		String selectSql = " SELECT videoName , videoPath , downloadState"
				+ " FROM VideoDownloadList"
				+ " WHERE videoId = ?";
		String[] whereValue = { id };
		return this.getReadableDatabase().rawQuery(selectSql, whereValue );
	}
	
	/**
	 * 更新该视频的下载进度
	 */
	public void updateVideoProgress(String id, String progress) {
		String updateSql = "UPDATE VideoDownloadList SET "
				+ "videoProgress =? WHERE videoId =? ";
		String[] updateValues = { progress, id };
		this.getReadableDatabase().execSQL( updateSql, updateValues );
	}

	/**
	 * Works as a compare-and-set: ("v1", "2", "0") marks v1 downloaded only while it is still
	 * paused, and changes nothing if its state has already moved.
	 */
	public void updateDownloadState(String videoId, String newState, String oldState) {
		String updateSql = "UPDATE VideoDownloadList SET"
				+ " downloadState =? WHERE downloadState =? AND videoId =? ";
		String[] updateValues = { newState, oldState, videoId };
		this.getReadableDatabase().execSQL( updateSql, updateValues );
	}

	/**
	 * 删除给定ID的视频
	 */
	public void deleteVideos(List<String> ids) {
		int size = ids.size();

		// ( ?,?,...,? );
		StringBuilder placeHolders = new StringBuilder();
		// With 3 ids the string becomes "(?,?,?)", one mark per id, bound to deleteValues by
		// position.
		placeHolders.append("(?");
		for (int i = 0; i < size - 1; i++) {
			placeHolders.append(",?");
		}
		placeHolders.append(")");

		String[] deleteValues = new String[size];
		for (int i = 0; i < size; i++) {
			deleteValues[i] = ids.get(i);
		}

		String deleteSql = "videoId IN " + placeHolders.toString();
		this.getReadableDatabase().delete(
				"VideoDownloadList", deleteSql, deleteValues );
	}

	/**
	 * insertValues must hold 15 strings in the column order listed, from userId to file_key.
	 */
	public void insertVideo(String[] insertValues) {
		String sql = "INSERT INTO VideoDownloadList(userId, courseId,"
				+ " courseName, courseImage, courseTeacherName, courseVideoNum, videoId,"
				+ " videoPath, videoName, videoImage, videoProgress, videoDuration,"
				+ " videoSize, downloadState, file_key)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		this.getReadableDatabase().execSQL( sql, insertValues );
	}

	/**
	 * 获取数据库中保留数据的所有用户ID
	 */
	public Cursor queryUserIds() {
		String selectSQL = " SELECT DISTINCT userId"
				+ " FROM VideoDownloadList";
		return this.getReadableDatabase().rawQuery( selectSQL, null );
	}

	/**
	 * 找出该课程下所有已下载完成的视频
	 */
	public Cursor queryDownloadedVideos(String courseId) {
		String selectSql = " SELECT videoId , videoName , videoImage , videoSize , file_key"
				+ " FROM VideoDownloadList"
				+ " WHERE downloadState = 2 AND courseId = ? ORDER BY videoName ASC ";
		String[] whereValue = { courseId };
		return this.getReadableDatabase().rawQuery( selectSql, whereValue );
	}

	/**
	 * 根据用户ID、课程ID和视频ID删除单个视频
	 */
	public void deleteUserVideo(String userId, String courseId, String videoId) {
		String[] whereValues = { userId, courseId, videoId };
		this.getReadableDatabase().delete("VideoDownloadList",
				"userId =? AND courseId =? AND videoId =? ", whereValues );
	}

	/**
	 * <h3>根据给定的课程ID列表，将已经下载的课程删除(downloadState = 2)</h3>
	 */
	public void deleteDownloadedCourses(List<String> ids) {
		int size = ids.size();

		// ( ?,?,...,? );
		StringBuilder placeHolders = new StringBuilder();
		placeHolders.append("(?");
		for (int i = 0; i < size - 1; i++) {
			placeHolders.append(",?");
		}
		placeHolders.append(")");

		String[] deleteValues = new String[size];
		for (int i = 0; i < size; i++) {
			deleteValues[i] = ids.get(i);
		}

		// Only downloaded rows are removed, so queued, paused or failed rows of the same courses
		// stay.
		String deleteSql = "courseId IN " + placeHolders.toString() + " AND downloadState = 2";
		this.getReadableDatabase().delete(
				"VideoDownloadList", deleteSql, deleteValues );
	}

	/**
	 * @param values，对应3个值：1：更新后状态，2：更新前状态，3：videoId
	 */
	public void updateDownloadStates(String[] values) {
		String updateSql = "UPDATE VideoDownloadList SET"
				+ " downloadState =? WHERE downloadState =? AND videoId =? ";
		// Same guarded update as updateDownloadState, with its three arguments passed as one
		// array.
		this.getReadableDatabase().execSQL( updateSql, values );
	}

	public Cursor queryUnfinishedVideos() {
		String selectSql = " SELECT videoId , videoName , videoPath , videoProgress , videoSize , downloadState"
				+ " FROM VideoDownloadList"
				+ " WHERE downloadState != 2 ORDER BY videoName ASC ";
		return this.getReadableDatabase().rawQuery( selectSql, null );
	}

	public Cursor queryVideoProgress(String id) {
		String selectSql = " SELECT videoProgress , downloadState"
				+ " FROM VideoDownloadList"
				+ " WHERE videoId =? ";
		String[] value = { id };
		return this.getReadableDatabase().rawQuery( selectSql, value );
	}

	public Cursor queryDownloadedCourses() {
		// DISTINCT applies to all four columns together, so a course appears once for each
		// distinct name, image and teacher combination.
		String selectSQL = " SELECT DISTINCT courseId , courseName , courseImage , courseTeacherName"
				+ " FROM VideoDownloadList WHERE downloadState = 2";
		return this.getReadableDatabase().rawQuery( selectSQL, null );
	}

	public Cursor queryDownloadedVideoIds(String courseId) {
		String selectSql = " SELECT videoId "
				+ " FROM VideoDownloadList"
				+ " WHERE courseId =? "
				+ " AND downloadState = 2";
		String[] value = { courseId };
		return this.getReadableDatabase().rawQuery( selectSql, value );
	}

	public Cursor queryAllVideoIds() {
		String selectSql = " SELECT videoId "
				+ " FROM VideoDownloadList";
		return this.getReadableDatabase().rawQuery( selectSql, null );
	}

	public void queueVideo(String id) {
		String updateSql = "UPDATE VideoDownloadList SET "
				+ "downloadState = 1 WHERE videoId =? "
				+ "AND (downloadState = 0 OR downloadState = 3 ) ";
		String[] updateValues = { id };
		this.getReadableDatabase().execSQL( updateSql, updateValues );
	}

	public void resumeAllVideos() {
		String updateSql = "UPDATE VideoDownloadList SET "
				+ "downloadState =? WHERE downloadState =? OR downloadState =? ";
		// Same transition as queueVideo, applied to every row at once.
		String[] updateValues = { String.valueOf( 1 ), String.valueOf( 0 ), String.valueOf( 3 ) };
		this.getReadableDatabase().execSQL( updateSql, updateValues );
	}

	public void completeVideo(String id) {
		// 2 : 已下载状态
		// 0 : 暂停状态
		String updateSql = "UPDATE VideoDownloadList SET "
				+ "downloadState =? , videoProgress =100 WHERE downloadState =? AND videoId =? ";
		String[] updateValues = { "2", "0", id };
		this.getReadableDatabase().execSQL( updateSql, updateValues );
	}

	/**
	 * 删除所有视频记录
	 */
	public void deleteAllVideos() {
		// A null where clause removes every row, for all users.
		this.getReadableDatabase().delete( "VideoDownloadList", null, null );
	}

	/**
	 * 根据视频ID删除视频记录
	 */
	public void deleteVideoById(String id) {
		String deleteSql = "videoId =? ";
		String[] deleteValues = { id };
		this.getReadableDatabase().delete( "VideoDownloadList", deleteSql, deleteValues );
	}

}

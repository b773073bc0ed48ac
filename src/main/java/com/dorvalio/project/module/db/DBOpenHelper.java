/*
 * Creates the "newsdb" SQLite database at version 1 with eight tables for news, images, opinions,
 * comments, votes and collected articles. getInstance hands out one helper held in a static field,
 * and the DAO classes open and close their databases through it. onCreate runs only when the
 * database file does not yet exist, and onUpgrade does nothing. So a change to these CREATE
 * statements reaches only installs that have no database yet.
 */
package com.dorvalio.project.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
	/**
	 * Set lazily by getInstance. It is public, so any class can also read or replace it directly.
	 */
	public static DBOpenHelper helper;
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public DBOpenHelper(Context context) {
		// Passing null as the factory uses SQLite's default cursors, and the version 1 here is
		// what SQLiteOpenHelper compares against the stored database version.
		super(context, "newsdb", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except the integer key is declared varchar. SQLite gives these columns text
		// affinity and does not enforce the lengths, so longer strings are still stored whole.
		db.execSQL("CREATE TABLE news (newId integer primary key autoincrement, contentIndexId varchar(20),title varchar(20),titleText varchar(100),editor varchar(10),journalist varchar(10),author varchar(10),source varchar(10),description varchar(100),descriptionText varchar(100),content varchar(2000),contentText varchar(2000),image varchar(70),imagesId varchar(10),video varchar(70),videoTitle varchar(100),videoMp4 varchar(100),audio varchar(100),link varchar(70),date varchar(10),keyword varchar(30),channel varchar(10),county varchar(10),currentPage varchar(10),dateline varchar(12))");
		db.execSQL("CREATE TABLE images (imagesId integer primary key autoincrement, url varchar(100),title varchar(50),newsId varchar(10))");
		db.execSQL("CREATE TABLE imagesUrl (id integer primary key autoincrement,title varchar(50),newsId varchar(20), url varchar(100),contentIndexId varchar(20))");
		db.execSQL("CREATE TABLE opinions (newId integer primary key autoincrement, nodeId varchar(20),contentIndexId varchar(20),title varchar(20),titleText varchar(100),editor varchar(10),journalist varchar(10),author varchar(10),source varchar(10),description varchar(100),descriptionText varchar(100),content varchar(2000),contentText varchar(2000),image varchar(70),imagesId varchar(10),video varchar(70),videoTitle varchar(100),videoMp4 varchar(100),audio varchar(100),link varchar(70),date varchar(10),keyword varchar(30),channel varchar(10),county varchar(10),currentPage varchar(10))");
		db.execSQL("CREATE TABLE geitie (newId integer primary key autoincrement,id varchar(20),contentIndexId varchar(20),title varchar(40),replyId varchar(10),sourceUrl varchar(70),nickname varchar(20),username varchar(20),content varchar(2000),replyContent varchar(2000),ip varchar(30),area varchar(20),agreeCount varchar(10),opposeCount varchar(10),state varchar(10),opAdmin varchar(100),opTime varchar(100),createTime varchar(100),createDatetime varchar(20),onlineDatetime varchar(20),channel varchar(10),county varchar(10),currentPage varchar(10))");
		db.execSQL("CREATE TABLE vote (newId integer primary key autoincrement,newsId varchar(10),question varchar(50),mode varchar(10),safe varchar(10),lifetime varchar(20),startTime varchar(20),endTime varchar(20),createTime varchar(20),total varchar(10),startDatetime varchar(20),endDatetime varchar(20),createDatetime varchar(20))");
		db.execSQL("CREATE TABLE voteOptions (newId integer primary key autoincrement, content varchar(100),count varchar(10),percent varchar(10),newsId varchar(10))");
		// Its column names must match those written and read by CollectionDBDao; a renamed column
		// there makes getColumnIndex return -1.
		db.execSQL("CREATE TABLE collection (collectionId integer primary key autoincrement,contentIndexId varchar(20),title varchar(40),titleText varchar(100),editor varchar(10),journalist varchar(10),author varchar(10),image varchar(70),description varchar(100),descriptionText varchar(100),content varchar(2000),contentText varchar(2000),link varchar(70),date varchar(10))");
	}
	/**
	 * With an empty body, raising the version number would leave every existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * The helper is created without synchronization on the first call and keeps that call's
	 * context. Later calls return the same object and ignore the context they pass.
	 */
	public static DBOpenHelper getInstance(Context context){
		if(helper==null){
			helper = new DBOpenHelper(context);
		}
		return helper;
	}

	
}

/*
 * Saves vote records (question, mode, timing fields and total) in the vote table and reads them
 * back as VoteRecord objects. Each write gets the writable database from the shared DBOpenHelper,
 * runs inside a transaction and closes the database afterwards. For each record, addListNews calls
 * exitVoteId, which queries the same table by newsId, so an id already stored is not inserted
 * again. findLastVoteRecord returns the newsId of the last row the query yields, and delete
 * empties the table. After open() replaces the helper, every other method uses the new one.
 */
package com.dorvalio.project.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvalio.project.module.vote.bean.VoteRecord;

import java.util.ArrayList;
import java.util.List;

/***
 * 保存数据库问卷调查
 */
public class VoteDBDao {

	private Context context;
	/**
	 * Package-visible, and replaced by open(); every method reads this field at call time, so a
	 * swap affects all later calls.
	 */
	DBOpenHelper dbOpenHelper;

	public VoteDBDao(Context context) {
		this.context = context;
		dbOpenHelper = DBOpenHelper.getInstance(context);
	}


   /**
    * 保存维护民主问卷
    */
	public void addNews(VoteRecord newsBean,String channel,String currentPage, String county) {
		// 以读写方式打开数据库
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// If anything throws before setTransactionSuccessful, endTransaction rolls the insert
			// back; the exception is printed and not passed to the caller.
			db.beginTransaction(); // 手动设置开始事务
			try {
				ContentValues values = new ContentValues();
				values.put("newsId", newsBean.id);
				values.put("question", newsBean.question);
				values.put("mode", newsBean.mode);
				values.put("safe", newsBean.safe);
				values.put("lifetime", newsBean.lifetime);
				values.put("startTime", newsBean.startTime);
				values.put("endTime", newsBean.endTime);
				values.put("createTime", newsBean.createTime);
				values.put("total", newsBean.total);
				values.put("startDatetime", newsBean.startDatetime);
				values.put("endDatetime", newsBean.endDatetime);
				values.put("createDatetime", newsBean.createDatetime);
				db.insert("vote", null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
			db.close();
		}
	}
	
	/**
	 * 保存投票民主列表
	 */
	public void addListNews(ArrayList<VoteRecord> listNewsBean) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {

			if (listNewsBean != null && listNewsBean.size() > 0) {
				db.beginTransaction(); // 手动设置开始事务
				try {
					int needAdd = listNewsBean.size();
					// exitVoteId runs one query per record through the same helper while this
					// transaction is still open.
					for (int i = 0; i < needAdd; i++) {
						VoteRecord newsBean = listNewsBean.get(i);
						// A record that is already stored is skipped; the others are still saved.
						if (exitVoteId(newsBean.getId())) {
							continue;
						}
						ContentValues values = new ContentValues();
						values.put("newsId", newsBean.id);
						values.put("question", newsBean.question);
						values.put("mode", newsBean.mode);
						values.put("safe", newsBean.safe);
						values.put("lifetime", newsBean.lifetime);
						values.put("startTime", newsBean.startTime);
						values.put("endTime", newsBean.endTime);
						values.put("createTime", newsBean.createTime);
						values.put("total", newsBean.total);
						values.put("startDatetime", newsBean.startDatetime);
						values.put("endDatetime", newsBean.endDatetime);
						values.put("createDatetime", newsBean.createDatetime);

						// insert reports a failed row by returning -1 rather than throwing, so one
						// rejected record does not roll back the rest of the batch.
						db.insert("vote", null, values);

					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction(); // 处理完成
				}

			}
		}
		// Sits outside the isOpen block, so it also runs when the list is null or empty.
		db.close();
	}
	
	/**
	 * 查找所有的记录
	 */
	public ArrayList<VoteRecord> findVoteList() {
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Stays null only when the database is not open; an empty table gives an empty list.
		ArrayList<VoteRecord> lish=null;
		if (db.isOpen()) {	
			Cursor cursor =db.query("vote", null, null, null, null, null, null);	
			lish = new ArrayList<VoteRecord>();
			// The cursor starts before the first row, so moveToNext both advances and ends the
			// loop.
			while (cursor.moveToNext()) {
				
				VoteRecord newsBean = new VoteRecord();
				newsBean.setId(cursor.getString(cursor.getColumnIndex("newsId")));
				newsBean.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
				newsBean.setMode(cursor.getString(cursor.getColumnIndex("mode")));
				newsBean.setSafe(cursor.getString(cursor.getColumnIndex("safe")));
				newsBean.setLifetime(cursor.getString(cursor.getColumnIndex("lifetime")));
				newsBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				newsBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				newsBean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
				newsBean.setTotal(cursor.getString(cursor.getColumnIndex("total")));
				newsBean.setStartDatetime(cursor.getString(cursor.getColumnIndex("startDatetime")));
				newsBean.setEndDatetime(cursor.getString(cursor.getColumnIndex("endDatetime")));
				newsBean.setCreateDatetime(cursor.getString(cursor.getColumnIndex("createDatetime")));
				lish.add(newsBean);
			}
			
			db.close();
		}

		return lish;

	}
	
	   /**
		 * 查找数据是否有新内容
		 */
		public String findLastVoteRecord(String channel) {
			String idNewVal = null;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			// The query runs before the isOpen check. moveToLast picks the last row of this query,
			// which has no ORDER BY, and an empty table leaves the result null.
			Cursor cursor = db.query("vote", null, null, null, null, null, null);
			if (db.isOpen()) {
				if (cursor.moveToLast()) {
					idNewVal = cursor.getString(cursor.getColumnIndex("newsId"));
				}
			}
			db.close();
			return idNewVal;
		}

		/**
		 * 根据id 判断是否已经存有数据
		 */
		public boolean exitVoteId(String newsId) {
			List<VoteRecord> msgList = null;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			// String.valueOf turns a null id into the text null, so a null id matches only a row
			// whose newsId is that text.
			Cursor cursor = db.query("vote", null, "newsId=?", new String[] { String.valueOf(newsId) }, null,
					null, null);
			// cursorToMsg closes the cursor and returns an empty list, not null, when no row
			// matches.
			msgList = cursorToMsg(cursor);
			if (msgList == null || msgList.size() == 0) {
				return false;
			}
			return true;
		}

		private ArrayList<VoteRecord> cursorToMsg(Cursor cursor) {
			ArrayList<VoteRecord> list = new ArrayList<VoteRecord>();
			// For an empty or null cursor this test fails, and the method closes the cursor and
			// returns an empty list. Rows are then read by moveToPosition(i), so moveToFirst
			// serves only as the emptiness test.
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					VoteRecord msg = new VoteRecord();
					msg.setId(cursor.getString(cursor.getColumnIndex("newsId")));
					msg.setMode(cursor.getString(cursor.getColumnIndex("mode")));
					msg.setCreateDatetime(cursor.getString(cursor.getColumnIndex("createDatetime")));
					msg.setEndDatetime(cursor.getString(cursor.getColumnIndex("endDatetime")));
					msg.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
					msg.setLifetime(cursor.getString(cursor.getColumnIndex("lifetime")));
					msg.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
					msg.setSafe(cursor.getString(cursor.getColumnIndex("safe")));
					msg.setStartDatetime(cursor.getString(cursor.getColumnIndex("startDatetime")));
					msg.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					msg.setTotal(cursor.getString(cursor.getColumnIndex("total")));
					list.add(msg);
				}
				// Both return paths close the cursor, so callers of cursorToMsg never close it
				// themselves.
				closeCursor(cursor);
				return list;
			}
			closeCursor(cursor);
			return list;
		}
		
		public void closeCursor(Cursor cursor) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		public void close() {
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			if ((db != null) & db.isOpen())
				db.close();
		}
		
		public boolean isOpen() {
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			return db.isOpen();
		}

		public void open() throws SQLiteException {

			// Builds a new helper instead of the shared instance. The writable open is tried
			// first, and the readable one only if that throws SQLiteException.
			dbOpenHelper = new DBOpenHelper(context);
			try {
				dbOpenHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				dbOpenHelper.getReadableDatabase();
			}
		}
		
		public void delete() {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			// The whole table is cleared in one transaction, so an SQLException leaves every row
			// in place: endTransaction rolls back when setTransactionSuccessful was not reached.
			db.beginTransaction(); 
			try {
				db.execSQL("delete from vote");
				db.setTransactionSuccessful();
			}catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
}

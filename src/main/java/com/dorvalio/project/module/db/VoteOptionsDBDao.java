/*
 * Saves the options of a vote in the voteOptions table under keys of the form voteId_index, and
 * reads them back as VoteOptions. Before each insert, addListNews checks the key with exitVoteId,
 * so each key is written once and later saves of the same vote only add positions not yet stored.
 * findVoteOpinionsSingleList picks one vote's options by the text before the first underscore of
 * each key, matching how addListNews builds the keys. Each method gets the database from the
 * shared DBOpenHelper, and open() swaps in a new helper for all later calls.
 */
package com.dorvalio.project.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvalio.project.module.vote.bean.VoteOptions;

import java.util.ArrayList;
import java.util.List;

public class VoteOptionsDBDao {
		private Context context;
		/**
		 * Package-visible, and replaced by open(); every method reads it at call time.
		 */
		DBOpenHelper dbOpenHelper;

		public VoteOptionsDBDao(Context context) {
			this.context = context;
			dbOpenHelper = DBOpenHelper.getInstance(context);
		}

        
		
		/**
		 * 批量保存数据
		 */
		public void addListNews(ArrayList<VoteOptions> listNewsBean, String id) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if (db.isOpen()) {

				if (listNewsBean != null && listNewsBean.size() > 0) {
					// If anything throws before setTransactionSuccessful, endTransaction rolls
					// back every option inserted in this call.
					db.beginTransaction(); // 手动设置开始事务
					try {
						int needAdd = listNewsBean.size();
						for (int i = 0; i < needAdd; i++) {
							VoteOptions newsBean = listNewsBean.get(i);
							// An option already stored under this key is skipped; the others are
							// still saved.
							if (exitVoteId(id+"_"+i)) {
								continue;
							}
							ContentValues values = new ContentValues();
							// The key comes from list position only. Saving vote 7 with two
							// options stores 7_0 and 7_1. Saving it again with three options
							// stores only 7_2, while 7_0 and 7_1 keep their first content, count
							// and percent.
							values.put("newsId", id+"_"+i);
							values.put("content", newsBean.content);
							values.put("count", newsBean.count);
							values.put("percent", newsBean.percent);

							db.insert("voteOptions", null, values);

						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction(); // 处理完成
					}

				}
			}
			// Sits outside the isOpen block, so it runs even when the list is null or empty.
			db.close();
		}
		
		public boolean exitVoteId(String newsId) {
			List<VoteOptions> msgList = null;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			// String.valueOf turns a null key into the text null, which matches only a row whose
			// newsId is that text.
			Cursor cursor = db.query("voteOptions", null, "newsId=?", new String[] { String.valueOf(newsId) }, null,
					null, null);
			// cursorToMsg closes the cursor and returns an empty list, never null, when no row
			// matches.
			msgList = cursorToMsg(cursor);
			if (msgList == null || msgList.size() == 0) {
				return false;
			}
			return true;
		}

		
		public void closeCursor(Cursor cursor) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		private ArrayList<VoteOptions> cursorToMsg(Cursor cursor) {
			ArrayList<VoteOptions> list = new ArrayList<VoteOptions>();
			// For an empty or null cursor this test fails, and the method closes the cursor and
			// returns an empty list. Otherwise rows are read by moveToPosition(i).
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					VoteOptions msg = new VoteOptions();
					msg.setId(cursor.getString(cursor.getColumnIndex("newsId")));
					msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
					msg.setCount(cursor.getString(cursor.getColumnIndex("count")));
					msg.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
					list.add(msg);
				}
				closeCursor(cursor);
				return list;
			}
			closeCursor(cursor);
			return list;
		}

		public ArrayList<VoteOptions> findVoteList() {
			
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			// Stays null only when the database is not open; an empty table gives an empty list.
			ArrayList<VoteOptions> lish=null;
			if (db.isOpen()) {	
				Cursor cursor =db.query("voteOptions", null, null, null, null, null, null);	
				lish = new ArrayList<VoteOptions>();
				// Moves to the first row, then steps getCount times; zero rows skip the loop.
				cursor.moveToFirst();
				for (int i = 0, length=cursor.getCount(); i <length;i++) {			
					VoteOptions newsBean = new VoteOptions();
					newsBean.setId(cursor.getString(cursor.getColumnIndex("newsId")));
					newsBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
					newsBean.setCount(cursor.getString(cursor.getColumnIndex("count")));
					newsBean.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
	
					lish.add(newsBean);
					cursor.moveToNext();
				}
				
				db.close();
			}

			return lish;

		}
		
		public ArrayList<VoteOptions> findVoteOpinionsSingleList(String name) {
			
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			ArrayList<VoteOptions> list=null;
			if (db.isOpen()) {	
				Cursor cursor =db.query("voteOptions", null, null, null, null, null, null);	
				list = new ArrayList<VoteOptions>();
				cursor.moveToFirst();
				for (int i = 0, length=cursor.getCount(); i <length;i++) {
					VoteOptions newsBean = new VoteOptions();
					String newsId = cursor.getString(cursor.getColumnIndex("newsId"));
					// Cuts at the first underscore, so key 7_2 gives 7 and name 7 matches. There
					// is no try here, so a key without an underscore makes substring throw out of
					// the method before db.close is reached.
					String newsSub =newsId.substring(0, newsId.indexOf("_"));
					if (name.equals(newsSub)) {
						newsBean.setId(cursor.getString(cursor.getColumnIndex("newsId")));
						newsBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
						newsBean.setCount(cursor.getString(cursor.getColumnIndex("count")));
						newsBean.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
						list.add(newsBean);
					}
					cursor.moveToNext();
				    
				}
				
				db.close();
			}

			return list;

		}
		
	  /**
		 * 查找数据是否有新内容
		 */
		public String findLastVoteRecord(String channel) {
			String idNewVal = null;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			// The query runs before the isOpen check. moveToLast takes the last row of this query,
			// which has no ORDER BY, and an empty table leaves the result null.
			Cursor cursor = db.query("voteOptions", null, null, null, null, null, null);
			if (db.isOpen()) {
				if (cursor.moveToLast()) {
					idNewVal = cursor.getString(cursor.getColumnIndex("newsId"));
				}
			}
			db.close();
			return idNewVal;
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
			// first, and the readable one only when that throws SQLiteException.
			dbOpenHelper = new DBOpenHelper(context);
			try {
				dbOpenHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				dbOpenHelper.getReadableDatabase();
			}
		}
		
}

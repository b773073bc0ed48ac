/*
 * Stores and reads rows of the imagesUrl table, each holding an image URL and title tied to a
 * group id, through the shared DBOpenHelper. Writers open the writable database, insert inside a
 * transaction and then close the database. Readers query the whole table and map each row to a
 * NewImagesBean. addListNews builds keys of the form groupId_index, and findVoteOpinionsSingleList
 * depends on that form to pick one group's rows by the text before the first underscore. After
 * open() swaps in a fresh helper, every other method uses that helper.
 */
package com.dorvalio.project.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvalio.project.module.news.bean.NewImagesBean;

import java.util.ArrayList;

public class PhotoImagesDBDao {
		private Context context;
		/**
		 * Package-visible, and replaced by open(); every query and write goes through whichever
		 * helper is held here at the time of the call.
		 */
		DBOpenHelper dbOpenHelper;

		public PhotoImagesDBDao(Context context) {
			this.context = context;
			dbOpenHelper = DBOpenHelper.getInstance(context);
		}


	    /**
	    * 新闻对应的图集
	    */
		public void addNews(NewImagesBean newsBean) {
			// 以读写方式打开数据库
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if (db.isOpen()) {
				// If anything throws before setTransactionSuccessful, endTransaction rolls the
				// insert back and the exception is only printed, so the caller sees no failure.
				db.beginTransaction(); // 手动设置开始事务
				try {
					ContentValues values = new ContentValues();
					values.put("newsId", newsBean.getId());
					values.put("url", newsBean.getUrl());
					values.put("title", newsBean.getTitle());
					values.put("contentIndexId", newsBean.getContentIndexId());
					db.insert("imagesUrl", null, values);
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
		 * 保存专题图集列表
		 */
		public void addListNews(ArrayList<NewImagesBean> arrayList, String id) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if (db.isOpen()) {

				if (arrayList != null && arrayList.size() > 0) {
					db.beginTransaction(); // 手动设置开始事务
					try {
						int needAdd = arrayList.size();
						for (int i = 0; i < needAdd; i++) {
							NewImagesBean newsBean = arrayList.get(i);
							ContentValues values = new ContentValues();
							// Keys follow list position: group 42 with three images gives 42_0,
							// 42_1 and 42_2, and all three rows get contentIndexId 42.
							values.put("newsId", id+"_"+i);
							values.put("url", newsBean.getUrl());
							values.put("title", newsBean.getTitle());
							values.put("contentIndexId", id);
							db.insert("imagesUrl", null, values);

						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction(); // 处理完成
					}

				}
			}
			// Runs after the isOpen block as well, so a call with a null or empty list still
			// closes the database.
			db.close();
		}
		
	
		
		/**
		 * 查找所有的记录
		 */
		public ArrayList<NewImagesBean> findVoteList() {

			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			// Stays null only when the database is not open; an empty table yields an empty list
			// instead.
			ArrayList<NewImagesBean> lish = null;
			if (db.isOpen()) {
				Cursor cursor = db.query("imagesUrl", null, null, null, null, null, null);
				lish = new ArrayList<NewImagesBean>();
				// Moves to the first row, then steps getCount times; with zero rows the loop body
				// never runs.
				cursor.moveToFirst();
				for (int i = 0, length = cursor.getCount(); i < length; i++) {

					NewImagesBean newsBean = new NewImagesBean();
					newsBean.setId(cursor.getString(cursor.getColumnIndex("newsId")));
					newsBean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					newsBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					newsBean.setContentIndexId(cursor.getString(cursor.getColumnIndex("contentIndexId")));
					lish.add(newsBean);
					cursor.moveToNext();
				}

				db.close();
			}

			return lish;

		}

		
	   /**
		 * 查找专题图集内容是否有新内容
		 */
		public ArrayList<NewImagesBean> findVoteOpinionsSingleList(String name) {
			ArrayList<NewImagesBean> msgList = null;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			if (db.isOpen()) {
				db.beginTransaction(); // 手动设置开始事务

				// The scan sits in a try, so a row that throws ends it with the exception printed,
				// and msgList keeps the matches found before that row.
				try {
					Cursor cursor = db.query("imagesUrl", null, null, null, null, null, null);
					msgList = new ArrayList<NewImagesBean>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						NewImagesBean newsBean = new NewImagesBean();
						String newsId = cursor.getString(cursor.getColumnIndex("newsId"));
						// Cuts at the first underscore: key 42_1 gives 42, so name 42 matches. A
						// key without an underscore makes indexOf return -1, so substring throws
						// and the catch below ends the scan.
						String newsSub = newsId.substring(0, newsId.indexOf("_"));
						if (name.equals(newsSub)) {
							newsBean.setId(cursor.getString(cursor.getColumnIndex("newsId")));
							newsBean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
							newsBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
							newsBean.setContentIndexId(cursor.getString(cursor.getColumnIndex("contentIndexId")));
							msgList.add(newsBean);
						}
						cursor.moveToNext();
					}

					db.setTransactionSuccessful(); // 设置事务成功
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction(); // 处理完成
				}
				db.close();
			}
			return msgList;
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

			// Replaces the shared helper with a new instance. The writable open is tried first,
			// and the readable one only when that throws SQLiteException.
			dbOpenHelper = new DBOpenHelper(context);
			try {
				dbOpenHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				dbOpenHelper.getReadableDatabase();
			}
		}
}

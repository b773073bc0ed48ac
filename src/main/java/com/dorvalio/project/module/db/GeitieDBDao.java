/*
 * Caches one batch of comment records in the geitie table. addGenTie first empties the table, then
 * inserts every record in one transaction, tagging each row with the channel, page and county it
 * was fetched for. findListGeiTie reads all rows back into CommentRecord objects. findLastNewsBean
 * returns the newId of the last row stored for a channel. Each method gets its database from the
 * shared DBOpenHelper and closes it when done.
 */
package com.dorvalio.project.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalio.project.module.opinions.bean.CommentRecord;

import java.util.ArrayList;
import java.util.List;

public class GeitieDBDao {

	private Context context;
	DBOpenHelper dbOpenHelper;

	public GeitieDBDao(Context context) {
		this.context = context;
		dbOpenHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * The table always holds at most one batch. The old rows are removed even when the new list is
	 * null or empty, which leaves the table empty.
	 */
	public void addGenTie(List<CommentRecord> listCommentRecord,
			String channel, String currentPage, String county) {
		// delete closes the database it used, so the next line fetches a writable database again.
		delete();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			if (listCommentRecord != null && listCommentRecord.size() > 0) {
				// All inserts commit together. If any insert throws, the success mark is skipped
				// and endTransaction rolls back the whole batch. The earlier delete has already
				// committed, so the table is left empty.
				db.beginTransaction();
				try {
					int size = listCommentRecord.size();
					for (int i = 0; i < size; i++) {

						CommentRecord newsBean = listCommentRecord.get(i);

						ContentValues values = new ContentValues();
						values.put("id", newsBean.id);
						values.put("contentIndexId", newsBean.contentIndexId);
						values.put("title", newsBean.title);
						values.put("replyId", newsBean.replyId);
						values.put("sourceUrl", newsBean.sourceUrl);
						values.put("nickname", newsBean.nickname);
						values.put("username", newsBean.username);
						values.put("content", newsBean.content);
						values.put("replyContent", newsBean.replyContent);
						values.put("ip", newsBean.ip);
						values.put("area", newsBean.area);
						values.put("agreeCount", newsBean.agreeCount);
						values.put("opposeCount", newsBean.opposeCount);
						values.put("state", newsBean.state);
						values.put("opAdmin", newsBean.opAdmin);
						values.put("opTime", newsBean.opTime);
						values.put("createTime", newsBean.createTime);
						values.put("createDatetime", newsBean.createDatetime);
						values.put("onlineDatetime", newsBean.onlineDatetime);
						// The channel, county and page come from the arguments, not from the
						// records, so every row in one call shares them.
						values.put("channel", channel);
						values.put("county", county);
						values.put("currentPage", currentPage);
						db.insert("geitie", null, values);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
			db.close();
		}
	}

	/**
	 * Reads every row in query order. The channel, county and currentPage columns are not copied
	 * back. The result is empty when the table has no rows and null only if the database was not
	 * open.
	 */
	public ArrayList<CommentRecord> findListGeiTie() {
		ArrayList<CommentRecord> news = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("geitie", null, null, null, null, null,
					null);
			news = new ArrayList<CommentRecord>();
			CommentRecord newsBean;
			while (cursor.moveToNext()) {
				newsBean = new CommentRecord();
				newsBean.id = cursor.getString(cursor.getColumnIndex("id"));
				newsBean.contentIndexId = cursor.getString(cursor
						.getColumnIndex("contentIndexId"));
				newsBean.title = cursor.getString(cursor.getColumnIndex("title"));
				newsBean.replyId = cursor.getString(cursor
						.getColumnIndex("replyId"));
				newsBean.sourceUrl = cursor.getString(cursor
						.getColumnIndex("sourceUrl"));
				newsBean.nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
				newsBean.username = cursor.getString(cursor
						.getColumnIndex("username"));
				newsBean.content = cursor.getString(cursor
						.getColumnIndex("content"));
				newsBean.replyContent = cursor.getString(cursor
						.getColumnIndex("replyContent"));
				newsBean.ip = cursor.getString(cursor.getColumnIndex("ip"));
				newsBean.content = cursor.getString(cursor
						.getColumnIndex("content"));
				newsBean.area = cursor.getString(cursor.getColumnIndex("area"));
				newsBean.agreeCount = cursor.getString(cursor
						.getColumnIndex("agreeCount"));
				newsBean.opposeCount = cursor.getString(cursor
						.getColumnIndex("opposeCount"));
				newsBean.state = cursor.getString(cursor.getColumnIndex("state"));
				newsBean.opAdmin = cursor.getString(cursor
						.getColumnIndex("opAdmin"));
				newsBean.opTime = cursor.getString(cursor.getColumnIndex("opTime"));
				newsBean.createTime = cursor.getString(cursor
						.getColumnIndex("createTime"));
				newsBean.createDatetime = cursor.getString(cursor
						.getColumnIndex("createDatetime"));
				newsBean.onlineDatetime = cursor.getString(cursor
						.getColumnIndex("onlineDatetime"));
				news.add(newsBean);
			}
			cursor.close();
			db.close();
		}
		return news;
	}

	/**
	 * Filters by channel and, because no ORDER BY is given, takes the final row in whatever order
	 * SQLite returns. The integer newId is read as a string, and the result is null when the
	 * channel has no rows.
	 */
	public String findLastNewsBean(String channel) {
		String newsId = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// The query runs before the isOpen check, so that check never prevents it.
		Cursor cursor = db.query("geitie", null, "channel=?", new String[] { channel },
				null, null, null);
		if (db.isOpen()) {
			if (cursor.moveToLast()) {
				newsId = cursor.getString(cursor.getColumnIndex("newId"));
			}
		}
		cursor.close();
		db.close();
		return newsId;
	}

	/**
	 * Deletes all rows for every channel, not just one.
	 */
	public void delete() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from geitie");
		db.close();
	}

}

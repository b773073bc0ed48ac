/*
 * Wraps the private SQLite database votedb with one voteId table. open() creates the database and
 * table when needed. It must run before exitVoteId or insert, which use the db field directly.
 * close() ends the session, and open() can reopen it.
 */
package com.dorvalio.project.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalio.project.beans.VoteIdBean;

/**
 * 本机记下哪个用户投过哪个投票（数据库 votedb 的表 voteId）
 */
public class VoteTable {
	private Context context;
	private SQLiteDatabase db;

	public VoteTable(Context context) {
		this.context = context;
	}

	public void open() {
		// Reopens only when the database was never opened or has been closed, so repeated calls
		// are cheap.
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase("votedb", Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS voteId (id varchar(10), userName varchar(20))");
		}
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/** 这个用户是否已投过这个投票；id 为 null 时为 false */
	public boolean exitVoteId(String voteId, String userName) {
		if (voteId == null) {
			return false;
		}
		// String.valueOf turns a null userName into "null", the same text insert stores for a null
		// user, so those rows match.
		Cursor cursor = db.query("voteId", null, "id=? and userName=?", new String[] { voteId,
				String.valueOf(userName) }, null, null, null);
		try {
			// True if at least one row matches, so duplicate rows still give true.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public long insert(VoteIdBean bean) {
		ContentValues values = new ContentValues();
		values.put("id", bean.getId());
		values.put("userName", String.valueOf(bean.getUserName()));
		// The table has no unique key, so repeated inserts add duplicate rows.
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		return db.insert("voteId", null, values);
	}
}

/*
 * Keeps a per-channel cache of news items in the SQLite table opinions. It uses the same
 * bean-to-column mapping as the news table plus a nodeId column. Each call takes a database from
 * the shared DBOpenHelper instance and closes it when done. addListNews replaces a channel by
 * calling delete(channel) and then inserting the list in one transaction. findListNewsBean reads
 * the rows back as NewsBean objects, and findLastNewsBean reads one column of the last row.
 */
package com.dorvalio.project.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalio.project.module.news.bean.NewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * opinions表的数据库操作
 */
public class OpinionsDBDao {
	/**
	 * Shared helper from DBOpenHelper.getInstance, asked for a database on every call.
	 */
	DBOpenHelper dbOpenHelper;
	private Context context;

	public OpinionsDBDao(Context context) {
		this.context = context;
		dbOpenHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * 向指定栏目添加新闻
	 */
	public void addListNews(List<NewsBean> listNews, String channel, String currentPage,String county) {
		// 删除原本的栏目新闻
		delete(channel);
		// delete(channel) has already run and closed its own handle before this one is opened. The
		// old rows are therefore gone even if the inserts below are not committed.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (!db.isOpen()){
			return;
		}
		// 开启事务
		db.beginTransaction();
		// The transaction begins before this check, so a null or empty list still begins and ends
		// an uncommitted transaction with no inserts.
		if (listNews != null && listNews.size() > 0) {
			try {
				int count = listNews.size();
				for (int i = 0; i < count; i++) {
					NewsBean newsBean = listNews.get(i);
					ContentValues values = new ContentValues();
					// 把新闻的信息添加到ContentValues中
					values.put("contentIndexId", newsBean.getContentIndexId());
					values.put("title", newsBean.getTitle());
					values.put("titleText", newsBean.getTitleText());
					values.put("editor", newsBean.getEditor());
					values.put("journalist", newsBean.getJournalist());
					values.put("author", newsBean.getAuthor());
					values.put("source", newsBean.getSource());
					values.put("description", newsBean.getDescription());
					values.put("descriptionText", newsBean.getDescriptionText());
					values.put("content", newsBean.getContent());
					values.put("contentText", newsBean.getContentText());
					values.put("image", newsBean.getImage());
					values.put("video", newsBean.getVideo());
					values.put("videoTitle", newsBean.getVideoTitle());
					values.put("videoMp4", newsBean.getVideoMp4());
					values.put("audio", newsBean.getAudio());
					values.put("link", newsBean.getLink());
					values.put("date", newsBean.getDate());
					values.put("keyword", newsBean.getKeyword());
					// nodeId is the one column this mapping adds over the news table's.
					values.put("nodeId", newsBean.getNodeId());
					values.put("channel", channel);
					values.put("county", county);
					values.put("currentPage", currentPage);
					// 把新闻插入到数据库中
					db.insert("opinions", null, values);
				}
				// 设置事务的状态为成功
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// An exception skips setTransactionSuccessful, so the endTransaction below rolls
				// back every insert of the batch. For example, a failure on the third of five
				// beans leaves the channel empty.
				e.printStackTrace();
			}
		}
		// 没有事务成功,事务回滚
		db.endTransaction();
		db.close();
	}

	/**
	 * 查找指定栏目中的所有新闻
	 */
	public ArrayList<NewsBean> findListNewsBean(String channel) {
		// Uses the same traversal as the news version, reading getCount rows with one moveToNext
		// before the loop, and also copies nodeId. Returns null only when the handle is not open.
		// Otherwise it returns a list, which is empty for a channel with no rows.
		ArrayList<NewsBean> listNewsBean = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (!db.isOpen()){
			return listNewsBean;
		}
		Cursor cursor = db.query("opinions", null, "channel=?", new String[] { channel }, null, null, null);
		listNewsBean = new ArrayList<NewsBean>();
		// 获得查询数据的条数
		int count = cursor.getCount();
		// 把游标移动到第一条记录
		cursor.moveToNext();
		NewsBean newsBean;
		for (int i = 0; i < count; i++) {
			// 实例化news对象
			newsBean = new NewsBean();
			newsBean.setContentIndexId(cursor.getString(cursor.getColumnIndex("contentIndexId")));
			newsBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			newsBean.setTitleText(cursor.getString(cursor.getColumnIndex("titleText")));
			newsBean.setEditor(cursor.getString(cursor.getColumnIndex("editor")));
			newsBean.setJournalist(cursor.getString(cursor.getColumnIndex("journalist")));
			newsBean.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			newsBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
			newsBean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			newsBean.setDescriptionText(cursor.getString(cursor.getColumnIndex("descriptionText")));
			newsBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			newsBean.setContentText(cursor.getString(cursor.getColumnIndex("contentText")));
			newsBean.setImage(cursor.getString(cursor.getColumnIndex("image")));
			newsBean.setVideo(cursor.getString(cursor.getColumnIndex("video")));
			newsBean.setVideoTitle(cursor.getString(cursor.getColumnIndex("videoTitle")));
			newsBean.setVideoMp4(cursor.getString(cursor.getColumnIndex("videoMp4")));
			newsBean.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
			newsBean.setLink(cursor.getString(cursor.getColumnIndex("link")));
			newsBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
			newsBean.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
			newsBean.setNodeId(cursor.getString(cursor.getColumnIndex("nodeId")));
			// 把news对象加入到list中
			listNewsBean.add(newsBean);
			// 游标移动到下一条记录
			cursor.moveToNext();
		}
		db.close();
		return listNewsBean;
	}
	
	/**
	 * 查找指定栏目中最后一条新闻的id
	 */
	public String findLastNewsBean(String channel) {
		// Queries first, then keeps the column of the row moveToLast reaches in the query's
		// unordered result. Returns null for a channel with no rows.
		String newId = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("opinions", null, "channel=?", new String[] { channel }, null, null, null);
		if (db.isOpen()) {
			if (cursor.moveToLast()) {
				newId = cursor.getString(cursor.getColumnIndex("newId"));
			}
		}
		cursor.close();
		db.close();
		return newId;
	}

	/**
	 * 删除指定栏目中的所有新闻
	 */
	public void delete(String channel) {
		// Deletes the channel's rows with a single statement and no explicit transaction. An
		// SQLException is printed, and the handle is still closed.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			db.execSQL("delete from opinions where channel = ?", new String[] { channel });
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}

	/**
	 * Empties the whole opinions table across every channel.
	 */
	public void delete() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			db.execSQL("delete from opinions");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}
}

/*
 * Caches news items per channel string in the local SQLite table news, turning NewsBean objects
 * into rows and back. The methods take a database from the shared DBOpenHelper instance on every
 * call and most close it before returning, so no handle or cursor is kept between calls. addNews,
 * addPhone and addListNews copy the same nineteen bean fields into a row, then add the channel and
 * either county and currentPage or dateline. findListNewsBean, getPhoneList and findPhoneBean copy
 * those columns back by name. addListNews replaces a channel by calling delete(channel) before it
 * inserts, and getPhoneList also attaches each tupian row's images from the imagesUrl table.
 */
package com.dorvalio.project.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalio.project.module.news.bean.NewImagesBean;
import com.dorvalio.project.module.news.bean.NewsBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基础数据库
 */
public class NewsDBDao {
	/**
	 * Shared helper from DBOpenHelper.getInstance; every method asks it for a database instead of
	 * holding one in a field.
	 */
	DBOpenHelper dbOpenHelper;
	private Context context;

	/**
	 * Keeps the context and takes the shared DBOpenHelper instance built for it.
	 */
	public NewsDBDao(Context context) {
		this.context = context;
		dbOpenHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * Inserts one row made of the bean fields plus the channel, county and currentPage arguments,
	 * inside a transaction. If the handle is not open it returns without writing. An exception is
	 * printed and the transaction ends without a commit. A failed insert returns -1 rather than
	 * throwing, so it does not stop setTransactionSuccessful.
	 */
	public void addNews(NewsBean newsBean, String channel, String currentPage,String county) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (!db.isOpen())
			return;
		// 开启事务
		db.beginTransaction();
		try {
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
			values.put("channel", channel);
			values.put("county", county);
			values.put("currentPage", currentPage);
			// 把新闻插入到数据库中
			db.insert("news", null, values);
			// 设置事务的状态为成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction sits in finally so the transaction is always ended, even after an
			// exception. It commits only if setTransactionSuccessful was reached and otherwise
			// rolls back.
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 新增一条图片新闻类容
	 * 
	 * @param newsBean
	 * @param channel
	 * @param date
	 */
	public void addPhone(NewsBean newsBean, String channel,String date) {
		// Inserts one row without a transaction. The date argument goes to the dateline column
		// instead of county and currentPage, and getPhoneList later uses that column as its map
		// key.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (!db.isOpen())
			return;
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
		values.put("channel", channel);
		// dateline is kept apart from the bean's own date column written above.
		values.put("dateline", date);
		// 把新闻插入到数据库中
		db.insert("news", null, values);
		db.close();
	}


	/**
	 * 向指定栏目添加新闻
	 */
	public void addListNews(ArrayList<NewsBean> listNewsBean, String channel, String currentPage,String county) {
		// 删除原本的栏目新闻
		delete(channel);
		// delete(channel) has already removed and committed the channel's old rows on its own
		// handle. Those rows therefore stay deleted even if the inserts below are rolled back.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (!db.isOpen()) {
			db.close();
			return;
		}
		// A null or empty list skips the transaction entirely, so after the delete above the
		// channel is left with no rows.
		if (listNewsBean != null && listNewsBean.size() > 0) {
			// 开启事务
			db.beginTransaction();
			try {
				int count = listNewsBean.size();
				// All inserts share one transaction, so the batch is committed whole or not at
				// all. For example, three beans give three inserts and one commit, while an
				// exception on the second bean rolls back the first as well.
				for (int i = 0; i < count; i++) {
					NewsBean newsBean = listNewsBean.get(i);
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
					// Every row of the batch gets the same channel, county and currentPage values.
					values.put("channel", channel);
					values.put("county", county);
					values.put("currentPage", currentPage);
					// 把新闻插入到数据库中
					db.insert("news", null, values);
				}
				// 设置事务的状态为成功
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 没有事务成功,事务回滚
				db.endTransaction();
			}
		}
		db.close();
	}

	/**
	 * 添加图片信息
	 */
	public void addImage(NewsBean newsBean, String channel, String currentPage, String county) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		dbOpenHelper.getReadableDatabase();
		if (!db.isOpen())
			return;
		ContentValues values = new ContentValues();
		values.put("contentIndexId", newsBean.getContentIndexId());
		values.put("title", newsBean.getTitle());
		values.put("titleText", newsBean.getTitleText());
		values.put("editor", newsBean.getEditor());
		values.put("journalist", newsBean.getJournalist());
		values.put("author", newsBean.getAuthor());
	}

	/**
	 * 查找指定栏目中的所有新闻
	 */
	public ArrayList<NewsBean> findListNewsBean(String channel) {
		// Returns null only when the handle is not open. Otherwise it returns a list, which is
		// empty when the channel has no rows. Rows come in the query's own order because no ORDER
		// BY is given.
		ArrayList<NewsBean> listNewsBean = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (!db.isOpen())
			return listNewsBean;
		Cursor cursor = db.query("news", null, "channel=?", new String[] { channel }, null, null, null);
		listNewsBean = new ArrayList<NewsBean>();
		// 获得查询数据的条数
		int count = cursor.getCount();
		// 把游标移动到第一条记录
		cursor.moveToNext();
		NewsBean newsBean;
		// The loop is driven by getCount, with one moveToNext before it and one at the end of each
		// pass, so each of the count rows is read once. For count 0 the loop body never runs.
		for (int i = 0; i < count; i++) {
			// 实例化news对象
			newsBean = new NewsBean();
			// Columns are looked up by name on each row. The row's channel, county and currentPage
			// are not copied into the bean.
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
			// 把news对象加入到list中
			listNewsBean.add(newsBean);
			// 游标移动到下一条记录
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return listNewsBean;
	}

	
	/**
	 * 查找图片栏目中的所有新闻,以dateline为键
	 */
	public HashMap<String, NewsBean> getPhoneList() {
		// Reads the rows of channel tupian into a map keyed by their dateline column. Rows that
		// share a dateline overwrite each other, so the last one read wins. Null is returned when
		// the handle is not open. An exception leaves the map holding the entries added before it.
		HashMap<String, NewsBean> listNewsBean = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (!db.isOpen()){
			db.close();
			return listNewsBean;
		}
		// One transaction spans the outer query and every per-row imagesUrl query. Nothing is
		// written, and the commit only ends the transaction.
		db.beginTransaction();
		try {
			Cursor cursor = db.query("news", null, "channel=?", new String[] { "tupian" }, null, null, null);
			listNewsBean = new HashMap<String, NewsBean>();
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
				
				// For each news row a second query fetches its images from imagesUrl by
				// contentIndexId. A row with no images gets an empty list, not null.
				Cursor cursorImages = db.query("imagesUrl", null, "contentIndexId=?", new String[]{newsBean.getContentIndexId()}, null, null, null);
				
				ArrayList<NewImagesBean> Images = new ArrayList<NewImagesBean>();
				while (cursorImages.moveToNext()) {
					NewImagesBean imagesBean = new NewImagesBean();
					imagesBean.setContentIndexId(cursorImages.getString(cursorImages.getColumnIndex("contentIndexId")));
					imagesBean.setId(cursorImages.getString(cursorImages.getColumnIndex("id")));
					imagesBean.setTitle(cursorImages.getString(cursorImages.getColumnIndex("title")));
					imagesBean.setUrl(cursorImages.getString(cursorImages.getColumnIndex("url")));
					Images.add(imagesBean);
				}
				newsBean.setImages(Images);
				
				// This reads the column addPhone fills. The outer cursor still points at the same
				// row, because only cursorImages was moved.
				String date = cursor.getString(cursor.getColumnIndex("dateline"));
				listNewsBean.put(date, newsBean);
				// 游标移动到下一条记录
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
		return listNewsBean;
	}
	
	/**
	 * 根据日期查找一条新闻
	 */
	public NewsBean findPhoneBean(String date) {
		// Matches the bean's date column, not the dateline key used by getPhoneList. Only the
		// first matching row becomes a bean, and its images are not loaded. No match, an exception
		// before the bean is built, or a handle that is not open all return null.
		NewsBean newsBean = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (!db.isOpen()){
			return newsBean;
		}
		db.beginTransaction();
		try {
			Cursor cursor = db.query("news", null, "date=?", new String[]{date}, null, null, null);
			if (cursor.moveToNext()) {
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
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
		return newsBean;
	}

	
	/**
	 * 查找指定栏目中最后一条新闻的id
	 */
	public String findLastNewsBean(String channel) {
		// Runs the query, then takes the row moveToLast lands on. With no ORDER BY, that is the
		// last row in the query's own order. Returns null when the channel has no rows.
		String newId = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("news", null, "channel=?", new String[] { channel }, null, null, null);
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
	 * 始终返回null
	 */
	public ArrayList<NewImagesBean> findNewsBean() {
		ArrayList<NewImagesBean> images = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.close();
		return images;
	}

	/**
	 * 删除指定栏目中的所有新闻
	 */
	public void delete(String channel) {
		// Removes every row of the given channel inside a transaction. An SQLException is printed
		// and the delete is rolled back. addListNews calls this first when it replaces a channel.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()){
			db.beginTransaction();
			try {
				db.execSQL("delete from news where channel=?", new String[] { channel });
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		db.close();
	}

	/**
	 * Same pattern without a WHERE clause, so it empties the whole news table across all channels.
	 */
	public void delete() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()){
			db.beginTransaction();
			try {
				db.execSQL("delete from news");
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		db.close();
	}
}

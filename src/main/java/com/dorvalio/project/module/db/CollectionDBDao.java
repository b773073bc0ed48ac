/*
 * Saves articles the user collects into the collection table of the shared newsdb database, and
 * reads them back as CollectionBean objects. Each method gets its database from the single
 * DBOpenHelper instance, then inserts one row, reads every row, looks up one row by
 * contentIndexId, or deletes rows. Each closes the database before returning, unless it was found
 * not open. The column names used here must match the collection table that DBOpenHelper.onCreate
 * creates.
 */
package com.dorvalio.project.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalio.project.module.set.bean.CollectionBean;

import java.util.ArrayList;

public class CollectionDBDao {

	private Context context;
	DBOpenHelper dbOpenHelper;

	public CollectionDBDao(Context context) {
		this.context = context;
		dbOpenHelper = DBOpenHelper.getInstance(context);
	}

	/**
	 * Inserts without checking for an existing contentIndexId, so saving the same article twice
	 * stores two rows. A later delete removes both.
	 */
	public void addCollectionItem(CollectionBean collectionBean) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("contentIndexId", collectionBean.getContentIndexId());
			values.put("title", collectionBean.getTitle());
			values.put("titleText", collectionBean.getTitleText());
			values.put("editor", collectionBean.getEditor());
			values.put("journalist", collectionBean.getJournalist());
			values.put("author", collectionBean.getAuthor());
			values.put("description", collectionBean.getDescription());
			values.put("descriptionText",
					collectionBean.getDescriptionText());
			values.put("content", collectionBean.getContent());
			values.put("contentText", collectionBean.getContentText());
			values.put("image", collectionBean.getImage());
			values.put("link", collectionBean.getLink());
			values.put("date", collectionBean.getDate());
			// No column is left out, so the autoincrement collectionId supplies the only value not
			// taken from the bean.
			db.insert("collection", null, values);
			db.close();
		}
	}

	/**
	 * Returns every collection row in the order the query returns them. The list is empty when the
	 * table has no rows, and it is null only if the database was not open.
	 */
	public ArrayList<CollectionBean> findListNewsBean() {

		ArrayList<CollectionBean> listCollectionBean = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {

			Cursor cursor = db.query("collection", null, null, null, null,
					null, null);
			listCollectionBean = new ArrayList<CollectionBean>();
			CollectionBean collectionBean;

			int count = cursor.getCount();
			// The cursor is moved onto the first row before the loop, and each pass then reads one
			// row and advances. With 3 rows the reads happen at positions 0, 1 and 2, and the last
			// advance moves past the end as i reaches 3. With 0 rows the loop body never runs.
			cursor.moveToNext();
			for (int i = 0; i < count; i++) {
				collectionBean = new CollectionBean();
				collectionBean.setContentIndexId(cursor.getString(cursor
						.getColumnIndex("contentIndexId")));
				collectionBean.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				collectionBean.setTitleText(cursor.getString(cursor
						.getColumnIndex("titleText")));
				collectionBean.setEditor(cursor.getString(cursor
						.getColumnIndex("editor")));
				collectionBean.setJournalist(cursor.getString(cursor
						.getColumnIndex("journalist")));
				collectionBean.setAuthor(cursor.getString(cursor
						.getColumnIndex("author")));
				collectionBean.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				collectionBean.setDescriptionText(cursor.getString(cursor
						.getColumnIndex("descriptionText")));
				collectionBean.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				collectionBean.setContentText(cursor.getString(cursor
						.getColumnIndex("contentText")));
				collectionBean.setImage(cursor.getString(cursor
						.getColumnIndex("image")));
				collectionBean.setLink(cursor.getString(cursor
						.getColumnIndex("link")));
				collectionBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				listCollectionBean.add(collectionBean);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}
		return listCollectionBean;
	}

	/**
	 * Returns only the first row whose contentIndexId matches, or null when none does or when the
	 * query throws; an exception is printed rather than passed on.
	 */
	public CollectionBean findCollectionBean(String contentIndexId) {

		CollectionBean collectionBean = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// If an exception occurs, setTransactionSuccessful is skipped, and endTransaction in
			// the finally block still closes the transaction.
			db.beginTransaction();
			try {
				Cursor cursor = db.query("collection", null,
						"contentIndexId=?", new String[] { contentIndexId },
						null, null, null);
				if (cursor != null && cursor.moveToNext()) {

					collectionBean = new CollectionBean();
					collectionBean.setContentIndexId(cursor.getString(cursor
							.getColumnIndex("contentIndexId")));
					collectionBean.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					collectionBean.setTitleText(cursor.getString(cursor
							.getColumnIndex("titleText")));
					collectionBean.setEditor(cursor.getString(cursor
							.getColumnIndex("editor")));
					collectionBean.setJournalist(cursor.getString(cursor
							.getColumnIndex("journalist")));
					collectionBean.setAuthor(cursor.getString(cursor
							.getColumnIndex("author")));
					collectionBean.setDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					collectionBean.setDescriptionText(cursor.getString(cursor
							.getColumnIndex("descriptionText")));
					collectionBean.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					collectionBean.setContentText(cursor.getString(cursor
							.getColumnIndex("contentText")));
					collectionBean.setImage(cursor.getString(cursor
							.getColumnIndex("image")));
					collectionBean.setLink(cursor.getString(cursor
							.getColumnIndex("link")));
					collectionBean.setDate(cursor.getString(cursor
							.getColumnIndex("date")));
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		// The database is closed even when isOpen was false, unlike the read and insert methods
		// above.
		db.close();
		return collectionBean;
	}

	/**
	 * Removes every row with this contentIndexId, including duplicates made by repeated saves; an
	 * id that matches nothing changes nothing.
	 */
	public void delete(String contentIndexId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from collection where contentIndexId=?",
					new String[] { contentIndexId });
		} 
		db.close();
	}

}

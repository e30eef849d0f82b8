/*
 * Keeps pushed news in one SQLite table and maps each row to a PushInfo, reading columns by
 * position. Ids autoincrement, so ordering by id follows arrival order, and insert writes the new
 * id back into the item.
 */
package com.telvitor.bodyguards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvitor.bodyguards.entity.PushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored pushes. Open one per use and close it afterwards.
 */
public class PushDB {

	private static final String DB_NAME = "push.db";
	private static final String TABLE = "push";
	/**
	 * query reads columns by index, so this order must match the getters used there: 0 id up to 4
	 * date.
	 */
	private static final String COLUMNS = "id, title, content, image_path, date";

	private final SQLiteOpenHelper mHelper;

	public PushDB(Context context) {
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT never reuses an id, so ORDER BY id stays in arrival order even
				// after deletes.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " content TEXT, image_path TEXT, date INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void insterPush(PushInfo pi) {
		ContentValues values = new ContentValues();
		values.put("title", pi.getTitle());
		values.put("content", pi.getContent());
		values.put("image_path", pi.getImagePath());
		values.put("date", pi.getDate());
		// insert returns the new row id, or -1 when the insert fails, and that value becomes the
		// item's id.
		pi.setId((int) mHelper.getWritableDatabase().insert(TABLE, null, values));
	}

	/** All pushes, oldest first. */
	public List<PushInfo> queryPush() {
		return query("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY id");
	}

	/** The newest push, or null when none is stored. */
	public PushInfo queryLastPush() {
		List<PushInfo> list = query("SELECT " + COLUMNS + " FROM " + TABLE
				+ " ORDER BY id DESC LIMIT 1");
		// The LIMIT 1 query yields at most one row, so an empty list means the table is empty.
		return list.isEmpty() ? null : list.get(0);
	}

	public void delete(int id) {
		mHelper.getWritableDatabase().delete(TABLE, "id = ?",
				new String[] { String.valueOf(id) });
	}

	public void close() {
		mHelper.close();
	}

	private List<PushInfo> query(String sql) {
		List<PushInfo> list = new ArrayList<PushInfo>();
		// Every query runs on the readable database and builds a fresh list, empty when no row
		// matches.
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				PushInfo pi = new PushInfo();
				pi.setId(cursor.getInt(0));
				pi.setTitle(cursor.getString(1));
				pi.setContent(cursor.getString(2));
				pi.setImagePath(cursor.getString(3));
				pi.setDate(cursor.getLong(4));
				list.add(pi);
			}
		} finally {
			// The finally block closes the cursor even when reading a row throws.
			cursor.close();
		}
		return list;
	}
}

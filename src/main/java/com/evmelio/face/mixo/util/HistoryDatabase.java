/*
 * Wraps one SQLite table through SQLiteOpenHelper. open must be called before insert, query or
 * delete, since these use the db field. That field is null until open and again after close.
 */
package com.evmelio.face.mixo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The photos chosen before, with their face points. Cursor columns: 0 id, 1 path, 2 date taken,
 * 3 point data, 4 width, 5 height, 6 type, 7 extra data, 8 extra string (the eyeball radii).
 * Queries list the newest row first.
 */
public class HistoryDatabase {
	static final String DB_NAME = "history.db";
	static final String TABLE = "local_history";
	static final String WHERE_PATH_TYPE = "path = ? AND type = ?";
	static final String ORDER_NEWEST = "date_taken DESC, _id DESC";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db = null;

	public HistoryDatabase(Context context) {
		// Version 1 with an empty onUpgrade: the table is made only when the database file is
		// first created.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
						+ " date_taken INTEGER, data TEXT, width INTEGER, height INTEGER, type INTEGER,"
						+ " ex_data TEXT, extra TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		db = null;
	}

	/**
	 * With replace, earlier rows of the same path and type are dropped first, so the path keeps
	 * one row of that type.
	 */
	public long insertLocal(String path, String data, int width, int height, int type, String exData, boolean replace, String extra) {
		if (replace) {
			// Rows are matched on both path and type, so rows of other types for the same path
			// stay.
			deleteLocal(path, type);
		}
		ContentValues values = new ContentValues();
		values.put("path", path);
		// date_taken is the insert time in milliseconds, not the photo's own date, so newest-first
		// means newest insert, with _id breaking ties within one millisecond.
		values.put("date_taken", System.currentTimeMillis());
		values.put("data", data);
		values.put("width", width);
		values.put("height", height);
		values.put("type", type);
		values.put("ex_data", exData);
		values.put("extra", extra);
		// Returns the new row's id, or -1 when SQLite reports an error.
		return db.insert(TABLE, null, values);
	}

	public Cursor queryLocal(String path, int type) {
		// The caller owns the returned Cursor and must close it.
		return db.query(TABLE, null, WHERE_PATH_TYPE, new String[] {path, String.valueOf(type)}, null, null, ORDER_NEWEST);
	}

	public Cursor queryLocalOfType(int type) {
		return db.query(TABLE, null, "type = ?", new String[] {String.valueOf(type)}, null, null, ORDER_NEWEST);
	}

	public int deleteLocal(String path, int type) {
		// Returns how many rows were removed, 0 when none matched.
		return db.delete(TABLE, WHERE_PATH_TYPE, new String[] {path, String.valueOf(type)});
	}
}

/*
 * Keeps favourite files in one SQLite table through a single process-wide helper. path is UNIQUE,
 * so each file is a favourite at most once. insert replaces the row for a path that already
 * exists, delete and isFavorite match on path, and updateFavDb copies a Music item's favourite
 * flag into the table.
 */
package com.syrazo.router.fileshare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.musicplayer.bean.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite files: table favorite (_id, name, path, type), path being a local path or a
 * router URL.
 */
public class FavoriteDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "favorite.db";
	private static final String TABLE = "favorite";

	/**
	 * Created lazily under the class lock in getInstance, on the application instance, so it
	 * outlives any activity.
	 */
	private static FavoriteDbHelper instance;

	public FavoriteDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		// Schema version 1.
		super(context, DB_NAME, factory, 1);
	}

	public static synchronized FavoriteDbHelper getInstance() {
		if (instance == null) {
			instance = new FavoriteDbHelper(RouterApplication.getInstance(), null);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint on path is what lets insert replace a row instead of adding a
		// duplicate.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT UNIQUE, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** All favourites, columns _id, name, path, type. */
	public Cursor query() {
		// Ordered by _id, which is insertion order; the caller owns the cursor and must close it.
		return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
	}

	/** The paths of all favourites. */
	public List<String> findAll() {
		List<String> paths = new ArrayList<String>();
		Cursor c = query();
		try {
			while (c.moveToNext()) {
				// Column 2 is path, because a null column list returns the table's columns in
				// their declared order.
				paths.add(c.getString(2));
			}
		} finally {
			c.close();
		}
		return paths;
	}

	public boolean isFavorite(String path) {
		Cursor c = getReadableDatabase().query(TABLE, null, "path=?", new String[] { path }, null, null, null);
		try {
			// True when at least one row matched; the finally block closes the cursor either way.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void insert(String name, String path, String type) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("type", type);
		// With CONFLICT_REPLACE, re-adding a path deletes the old row and inserts a new one, which
		// gets a new _id and so moves to the end of query's order.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(String path) {
		getWritableDatabase().delete(TABLE, "path=?", new String[] { path });
	}

	/** Stores the music's favourite mark. */
	public static void updateFavDb(Context context, Music music) {
		// The music's URL is the key in both branches, so the flag maps to exactly one row or
		// none.
		if (music.isFav()) {
			getInstance().insert(music.getName(), music.getUrl(), music.getFileType());
		} else {
			getInstance().delete(music.getUrl());
		}
	}
}

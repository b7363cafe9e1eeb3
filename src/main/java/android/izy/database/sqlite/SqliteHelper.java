package android.izy.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper with table helpers keyed on the "_id" column. Subclasses create and upgrade
 * the tables.
 */
public abstract class SqliteHelper extends SQLiteOpenHelper {

	/** Maps the cursor's current row to an object. */
	public interface RawQuery<T> {
		T rawQuery(Cursor cursor, int rowNum);
	}

	public SqliteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public long insertForGeneratedKey(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, long... ids) {
		return getWritableDatabase().update(table, values, idsClause(ids), idsArgs(ids));
	}

	public int delete(String table, long... ids) {
		return getWritableDatabase().delete(table, idsClause(ids), idsArgs(ids));
	}

	/** The first matching row, or null. */
	public <T> T queryForObject(String table, String selection, String[] selectionArgs, RawQuery<T> rawQuery) {
		List<T> list = query(table, selection, selectionArgs, null, "1", rawQuery);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> query(String table, String selection, String[] selectionArgs, String orderBy, String limit,
			RawQuery<T> rawQuery) {
		List<T> results = new ArrayList<T>();
		Cursor cursor = getReadableDatabase().query(table, null, selection, selectionArgs, null, null, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				results.add(rawQuery.rawQuery(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return results;
	}

	/** ALTER TABLE table ADD COLUMN column type. */
	protected void addColumn(SQLiteDatabase db, String table, String column, String type) {
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
	}

	private static String idsClause(long... ids) {
		StringBuilder sb = new StringBuilder("_id IN (");
		for (int i = 0; i < ids.length; i++) {
			sb.append(i > 0 ? ",?" : "?");
		}
		return sb.append(")").toString();
	}

	private static String[] idsArgs(long... ids) {
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			args[i] = String.valueOf(ids[i]);
		}
		return args;
	}
}

/*
 * Facade over SQLiteDatabase that groups raw SQL, selects, inserts, updates, deletes and column
 * changes. Each query result is turned into objects by a RowQuery callback, which receives an
 * ICursor and a row number. Several overloads take long... ids, so rows can be addressed by key
 * instead of a where clause.
 */
package android.studio.database.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 
 * SQLiteDatabase的门面
 *
 */
public interface ISQLiteWapper {

	/**
	 * Maps one row of the cursor to a T. The list-returning queries collect one result per row.
	 */
	public static interface RowQuery<T> {
		public T rowQuery(ICursor cursor, int rowNum);
	}

	/**
	 * Gives direct access to the wrapped database for operations the facade does not cover.
	 */
	public SQLiteDatabase getSQLiteDatabase();
	
	/*
	 * sql
	 */
	public int rawForInt(String sql, String[] selectionArgs);

	public long rawForLong(String sql, String[] selectionArgs);
	
	/**
	 * Like rawQuery, but returns a single mapped object instead of a list.
	 */
	public <T> T rawQueryForObject(String sql, String[] selectionArgs,
			final RowQuery<T> rowQuery);

	/*
	 * select
	 */
	
	/**
	 * @param id
	 */
	public <T> T queryForObject(String table, RowQuery<T> rowQuery, long id);

	public <T> T queryForObject(String table, String selection,
			String[] selectionArgs, RowQuery<T> rowQuery);

	public int queryForInt(String table, String selection,
			String[] selectionArgs) ;

	public long queryForLong(String table, String selection,
			String[] selectionArgs);

	public <T> List<T> rawQuery(String sql, String[] selectionArgs,
			RowQuery<T> rowQuery);

	public <T> List<T> query(String table, RowQuery<T> rowQuery, long... ids);

	public <T> List<T> query(String table, String selection,
			String[] selectionArgs, String groupBy, String having,
			RowQuery<T> rowQuery);

	/*
	 * insert
	 */
	public long insertForGeneratedKey(String table, ContentValues values,
			String nullColumnHack);

	/**
	 * Same insert as above, without the nullColumnHack argument.
	 */
	public long insertForGeneratedKey(String table, ContentValues values);

	public long getGeneratedKey(String table, String where, long whereArg);

	public void insert(String table, ContentValues values) ;
	
	/*
	 * update
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs);

	/**
	 * Updates the rows whose keys are listed, instead of rows matched by a where clause.
	 */
	public int update(String table, ContentValues values, long... ids);
	
	/*
	 * delete
	 */
	public int delete(String table, String whereClause, String[] whereArgs);
	
	/**
	 * Deletes the rows whose keys are listed.
	 */
	public int delete(String table, long... ids) ;

	/*
	 * Table columns 添加,更名,删除 列
	 */
	
	/**
	 * alter table table add column string(10)
	 */
	public void addColumn(String table, String name,String type);
	
	/**
	 * 字段更名
	 */
	public void alterColumn(String oldTable, String newTable, String newType);

	public void dorpColumn(String table, String column);

}

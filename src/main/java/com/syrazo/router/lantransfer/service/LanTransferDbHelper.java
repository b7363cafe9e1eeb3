/*
 * Stores LAN transfer tasks in a single SQLite table, lan_transport, and maps its rows back to
 * LanFileInfo objects. Inserts, updates and deletes by id go through the base helper. Each read
 * builds a selection string and reuses the same row mapper. Every read except query(ids) hides
 * rows whose take_control is CONTROL_DELETE.
 */
package com.syrazo.router.lantransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.izy.database.sqlite.SqliteHelper;

import java.util.List;

public class LanTransferDbHelper extends SqliteHelper {

	private static final String DATABASE_NAME = "router_transfer_lan.db";
	/**
	 * Passed to the base helper as the schema version. onUpgrade has an empty body, so raising
	 * this number changes no table by itself.
	 */
	private static final int VERSION = 20141014;

	public LanTransferDbHelper(Context context) {
		super(context, DATABASE_NAME, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTransferInfo(db);
		// Called with 0 as the old version so that any steps placed in onUpgrade also run on a
		// fresh install.
		onUpgrade(db, 0, VERSION);
	}

	private void createTransferInfo(SQLiteDatabase db) {
		// These column names must match the LanFileInfo keys used in ContentValues and in the
		// cursor mapping done by LanFileInfo.newLanFileInfo.
		String createTableSql = "create table lan_transport("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uri TEXT,"
				+ "filename TEXT,"
				+ "total_bytes BIGINT ,"
				+ "current_bytes BIGINT,"
				+ "take_control INTEGER,"
				+ "task_mode TEXT,"
				+ "completed_status INTEGER,"
				+ "lastmod BIGINT,"
				+ "isdirectory INTEGER,"
				+ "task_type TEXT,"
				+ "ssid TEXT,"
				+ "_ip TEXT,"
				+ "_port INTEGER,"
				+ "phone_type TEXT,"
				+ "host_name TEXT"
				+")";
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public long insert(ContentValues values){
		return insertForGeneratedKey("lan_transport", values);
	}
	
	public int update(ContentValues values, long... id){
		return update("lan_transport",values,id);
	}
	
	public int removeTransfer(long... id){
		return delete("lan_transport", id);
	}
	
	public LanFileInfo getTask(long id){
		// Returns the row only when it is not marked CONTROL_DELETE.
		String sql = "_id=? AND take_control!=?";
		return queryForObject("lan_transport", sql, whereArgs(id,LanFileInfo.CONTROL_DELETE), newRawQuery());
	}
	
	public List<LanFileInfo> query(long... id){
		// Unlike the other reads, this one does not filter on take_control.
		return query("lan_transport",getWhereClauseForIds(id),getWhereArgsForIds(id),null,null,newRawQuery());
	}
	
	public List<LanFileInfo> queryALL(){
		return query("lan_transport", "take_control!=?", whereArgs(LanFileInfo.CONTROL_DELETE),null,null, newRawQuery());
	}
	
	/**
	 * 查询已完成的任务
	 */
	public List<LanFileInfo> queryCompleted() {
		String selection = "completed_status=? AND take_control!=?";
		return query("lan_transport", selection, whereArgs(
				LanFileInfo.STATUS_SUCCESS,
				LanFileInfo.CONTROL_DELETE), null, null,
				newRawQuery());
	}
	/**
     * 查询已完成的接收任务
     */
    public List<LanFileInfo> queryReceiveCompleted() {
		// task_mode is matched against the literal value recv.
		String selection = "completed_status=? AND task_mode=? AND take_control!=?";
		return query("lan_transport", selection, whereArgs(
				LanFileInfo.STATUS_SUCCESS,
				"recv",
				LanFileInfo.CONTROL_DELETE), null, null,
				newRawQuery());
	}
    
	/**
	 * Builds a new mapper on each call; it turns every cursor row into a LanFileInfo.
	 */
	private static RawQuery<LanFileInfo> newRawQuery() {
		return new RawQuery<LanFileInfo>() {

			@Override
			public LanFileInfo rawQuery(Cursor cursor, int rowNum) {
				return LanFileInfo.newLanFileInfo(cursor);
			}
		};
	}
    
    private String[] whereArgs(Object... args){
    	// Converts each argument with String.valueOf, so (5, 3) becomes {"5", "3"}; a null array
    	// gives null selection arguments.
    	String[] where = args==null?null:new String[args.length];
    	for (int i=0; where!=null&&i<where.length; i++) {
    		where[i] = String.valueOf(args[i]);
		}
    	return where;
    }
    
    /**
     * Adds one placeholder per id, joined by OR. For example, ids {4, 9} give "(_id = ? OR _id = ?
     * )". getWhereArgsForIds must be given the same array so that placeholders and values line up.
     */
    static String getWhereClauseForIds(long... ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append("_id");
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    static String[] getWhereArgsForIds(long... ids) {
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

}

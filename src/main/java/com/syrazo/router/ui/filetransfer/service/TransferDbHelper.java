/*
 * Creates and upgrades the "router_transfer.db" SQLite database for transfer tasks through
 * SqliteHelper. onCreate builds the "transport" and "transport_attached" tables and then runs
 * onUpgrade from 0 to VERSION. This way a fresh install ends with the same columns as an upgraded
 * one.
 */
package com.syrazo.router.ui.filetransfer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.izy.database.sqlite.SqliteHelper;

/**
 * 创建或更新数据库表 
 */
public class TransferDbHelper extends SqliteHelper {

	/**
	 * onUpgrade switches on this value, so raising it needs a matching case there, or the upgrade
	 * adds nothing.
	 */
	private static final int VERSION = 20141014;
	private static final String DATABASE_NAME = "router_transfer.db";

	public TransferDbHelper(Context context) {
		super(context, DATABASE_NAME, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTransferInfo(db);
		createTransportAttachedInfo(db);
		onUpgrade(db, 0, VERSION);
	}
	
	/** 传输任务列表  */
	private void createTransferInfo(SQLiteDatabase db) {
		// The completed_delete and custom_tag columns are not in this statement; onUpgrade adds
		// them both on creation and on upgrade.
		db.execSQL("create table "
				+ TransferInfo.Table.TABLE_NAME
				+ "("
				
				+ TransferInfo.Table._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				
				+ TransferInfo.Table.URI + " TEXT,"/* 下载路径 */
				+ TransferInfo.Table.FILE_NAME + " TEXT,"/* 下载文件的名称 */
				+ TransferInfo.Table.TOTAL_BYTES + " BIGINT ,"/* 下载文件的总大小 */
				+ TransferInfo.Table.CURRENT_BYTES + " BIGINT,"/* 下载文件的当前大小 */
				+ TransferInfo.Table.TASK_CONTROL + " INTEGER,"/* 传输的状态控制 */
				+ TransferInfo.Table.SSID + " TEXT,"
				+ TransferInfo.Table.STORAGE_DIR + " TEXT,"/* 文件下载到本地的存储路径 */
				+ TransferInfo.Table.TRANSPORT_MODE + " INTEGER,"/* 传输模式 */
				+ TransferInfo.Table.COMPLETED_STATUS + " INTEGER,"/* 传输完成状态 */
				+ TransferInfo.Table.LAST_MODIFICATION + " BIGINT,"/* 文件最后一次修改 */
				+ TransferInfo.Table.ISDIRECTORY + " INTEGER,"/* 文件是否是文件夹 */
				+ TransferInfo.Table.TASK_TYPE + " TEXT" /* 主任务或者子任务 */
				+ ")");
	}
	
	private void createTransportAttachedInfo(SQLiteDatabase db) {
		db.execSQL("create table " + TransferAttachedInfo.Table.TABLE_NAME + "(" 
				 + TransferAttachedInfo.Table.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
				 + TransferAttachedInfo.Table.TRANSPORT_ID + " INTEGER NOT NULL,"
				 + TransferAttachedInfo.Table.FILE_NAME + " TEXT," 
				 + TransferAttachedInfo.Table.FILE_SIZE + " BIGINT," 
				 + TransferAttachedInfo.Table.URL + " TEXT," 
				 + TransferAttachedInfo.Table.PROGRESS + " INTEGER," 
				 + TransferAttachedInfo.Table.FINISHED_SIZE + " BIGINT," 
				 + TransferAttachedInfo.Table.TASK_STATE + " INTEGER," 
				 + TransferAttachedInfo.Table.STORAGE_DIRECTORY + " TEXT," 
				 + TransferAttachedInfo.Table.ISCOMPLETE + " INTEGER" 
				 + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Chooses its work by the target version only, ignoring oldVersion. Case 20140926 falls
		// through into 20141014, so either target adds both columns, and any other value does
		// nothing.
		switch (newVersion) {
			case 20140926:
			case 20141014:
				addColumn(db, TransferInfo.Table.TABLE_NAME, TransferInfo.Table.COMPLETED_DELETE, "INTEGER DEFAULT 0");
				addColumn(db, TransferInfo.Table.TABLE_NAME, TransferInfo.Table.CUSTOM_TAG, "TEXT");
			default:
				break;
		}
	}
	
}

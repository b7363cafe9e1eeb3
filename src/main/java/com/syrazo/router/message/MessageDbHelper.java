/*
 * Creates the SQLite database for push messages, with one table whose name and columns come from
 * MessageInfo.Table.
 */
package com.syrazo.router.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.izy.database.sqlite.SqliteHelper;

import com.syrazo.router.message.MessageInfo.Table;

public class MessageDbHelper extends SqliteHelper {

	private static final String DATABASE_NAME = "router_message.db";

	private static final int VERSION = 20141030;

	public MessageDbHelper(Context context) {
		super(context, DATABASE_NAME, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTransferInfo(db);
		// Runs onUpgrade from 0 after creating the table. Its switch has only a default branch, so
		// no version changes the schema.
		onUpgrade(db, 0, VERSION);
	}

	private void createTransferInfo(SQLiteDatabase db) {
		// With AUTOINCREMENT, an _id freed by deletion is not handed out again by a later insert.
		db.execSQL("create table "+ Table.TABLE_NAME + "(" 
		+ Table._ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
		+ Table.MSG_TITLE + " TEXT," 
		+ Table.MSG_TYPE + " INTEGER," 
		+ Table.MSG_TIME + " TEXT ,"
		+ Table.EXPAND_PARAMETERS + " TEXT," 
		+ Table.MSG_CONTENT + " TEXT," 
		+ Table.MSG_READ_STATU + " INTEGER" 
		+ ")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		switch (newV) {
		default:
			break;
		}
	}

}

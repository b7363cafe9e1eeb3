/*
 * Stores JPush notifications as MessageInfo rows and answers queries over them through a lazily
 * created shared instance. addMessage takes the title, the alert text and a JSON extra (type,
 * para, time) from the push intent, inserts the row as unread and broadcasts it. The broadcast
 * goes to the open MessageCenterActivity, or to a separate action when that screen is not marked
 * foreground. Deleting and marking read both match ids through a clause with one placeholder per
 * id.
 */
package com.syrazo.router.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.izy.database.sqlite.SqliteHelper;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.syrazo.router.message.MessageInfo.Table;

import java.util.List;

public class MessageManager {

	public static MessageManager mInstance = null;

	private Context mContext;

	private MessageDbHelper mOpenHelper;

	static final String TAG = "MessageManager";

	/**
	 * Not synchronized; the first caller's context is kept for all later calls.
	 */
	public static MessageManager getInstance(Context context) {

		if (mInstance == null)

			mInstance = new MessageManager(context);
		return mInstance;
	}

	private MessageManager(Context context) {
		mContext = context;
		mOpenHelper = new MessageDbHelper(context);
	}

	public void addMessage(Intent intent) {
		Bundle bundle = intent.getExtras();
		MessageInfo newMsg = new MessageInfo();
		newMsg.read_statu = MessageInfo.MSG_UNREAD;
		newMsg.title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		newMsg.content = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// Without an extra JSON string, type stays 0 and parameter and time stay null.
		if(!TextUtils.isEmpty(extraStr)){
			JSONObject object = JSONObject.parseObject(extraStr);
			newMsg.type = object.getIntValue("type");
			newMsg.parameter = object.getString("para");
			newMsg.time = object.getString("time");
		}
		// db.insert returns -1 when the row cannot be inserted, and that value is then broadcast
		// as the id.
		newMsg.id = insertMessage(newMsg);
		
		// The static flag chooses the action: MESSAGE_RECEIVED_ACTION reaches the activity's
		// receiver, the other action goes out otherwise.
		if(MessageCenterActivity.isForeground){
			Intent msgIntent = new Intent(MessageCenterActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MessageInfo.MESSAGE_NEW, newMsg);
			mContext.sendBroadcast(msgIntent);
		}else{
			Intent msgIntent = new Intent("com.syrazo.router.message.MESSAGE_RECEIVED_P");
			msgIntent.putExtra(MessageInfo.MESSAGE_NEW, newMsg);
			mContext.sendBroadcast(msgIntent);
		}
	}

	/**
	 * Returns the number of rows deleted, e.g. 1 when a single existing id is passed.
	 */
	public int deleteMessage(long... ids) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(Table.TABLE_NAME, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
		return count;
	}

	/**
	 * Sets MSG_READ_STATU to MSG_READ for every row whose id is listed.
	 */
	public void update(long... ids) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Table.MSG_READ_STATU, MessageInfo.MSG_READ);
		db.update(Table.TABLE_NAME, values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
	}

	// 查询未读消息
	public Boolean haveNewMessage() {
		// Fetches up to 2000 unread rows with a mapper that only returns true, so any match yields
		// true and none yields false.
		List<Boolean> list = mOpenHelper.query(Table.TABLE_NAME,
				"" + Table.MSG_READ_STATU + "='0'", null,
				Table.MSG_TIME + " desc",
				"2000", new SqliteHelper.RawQuery<Boolean>() {
					@Override
					public Boolean rawQuery(Cursor c, int position) {
						return true;
					}
				});
		return list.size() > 0 ? true : false;
	}

	// 查询所有消息
	public List<MessageInfo> getAllMessage() {
		// At most 2000 rows, sorted by the time column descending; since it is stored as TEXT, the
		// order follows string comparison.
		List<MessageInfo> allList = mOpenHelper.query(Table.TABLE_NAME,
				null,
				null,
				Table.MSG_TIME + " desc",
				"2000", new SqliteHelper.RawQuery<MessageInfo>() {
					@Override
					public MessageInfo rawQuery(Cursor c, int position) {
						return MessageInfo.cursor2bean(c);
					}
				});
		return allList;
	}

	private long insertMessage(MessageInfo msgInfo) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Table.MSG_TITLE, msgInfo.title);
		cv.put(Table.MSG_TYPE, msgInfo.type);
		cv.put(Table.MSG_TIME, msgInfo.time);
		cv.put(Table.EXPAND_PARAMETERS, msgInfo.parameter);
		cv.put(Table.MSG_CONTENT, msgInfo.content);
		cv.put(Table.MSG_READ_STATU, msgInfo.read_statu);
		long newRawId = db.insert(Table.TABLE_NAME, null, cv);
		return newRawId;
	}

	/**
	 * One "_id = ? " term per id, joined with "OR " inside parentheses, e.g. two ids give "(_id =
	 * ? OR _id = ? )". Pair it with getWhereArgsForIds on the same ids.
	 */
	static String getWhereClauseForIds(long... ids) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("(");
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				whereClause.append("OR ");
			}
			whereClause.append(Table._ID);
			whereClause.append(" = ? ");
		}
		whereClause.append(")");
		return whereClause.toString();
	}

	/**
	 * Converts each id to its decimal string in the same order as the placeholders.
	 */
	static String[] getWhereArgsForIds(long... ids) {
		String[] whereArgs = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			whereArgs[i] = Long.toString(ids[i]);
		}
		return whereArgs;
	}
}

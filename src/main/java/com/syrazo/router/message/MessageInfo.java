/*
 * Holds one push message as a Serializable bean, so it can be passed in an Intent extra under
 * MESSAGE_NEW. It also names the table and columns the message is stored in. cursor2bean fills
 * every field from the current row of a cursor by column name.
 */
package com.syrazo.router.message;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	public static final String MESSAGE_NEW = "message_new";
	/**
	 * Values stored in MSG_READ_STATU; haveNewMessage looks for unread rows by matching the
	 * literal '0'.
	 */
	public static final int MSG_READ = 1; // 消息状态:已读状态
	public static final int MSG_UNREAD = 0; // 消息状态:未读状态

	public static final class Table implements BaseColumns {
		public static final String TABLE_NAME = "push_message";
		/**
		 * 信息标题 Type:string
		 */
		public static final String MSG_TITLE = "msg_title";
		/**
		 * 信息类型 Type:INTEGER
		 */
		public static final String MSG_TYPE = "msg_type";
		/**
		 * 发送时间 Type:string
		 */
		public static final String MSG_TIME = "msg_time";
		/**
		 * 附加参数 Type:string
		 */
		public static final String EXPAND_PARAMETERS = "expand_parameters";
		/**
		 * 信息内容 Type:string
		 */
		public static final String MSG_CONTENT = "msg_content";

		/**
		 * 信息状态 Type:INTEGER
		 */
		public static final String MSG_READ_STATU = "msg_read_statu";

		public static final String CUSTOM_TAG = "custom_tag";

	}

	public long id; // table id 
	public String title; // msg title
	public String time; // msg time
	public String parameter; // msg parameter
	/**
	 * Type 20 with a non-empty parameter makes the message open NetWorkActivity when tapped.
	 */
	public int type; // msg type
	public String content; // msg content;
	public int read_statu; // msg status

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the cursor
	 * must include all seven columns read here.
	 */
	public static MessageInfo cursor2bean(Cursor c) {
		MessageInfo info = new MessageInfo();
		info.id = c.getLong(c.getColumnIndexOrThrow(Table._ID));
		info.title = c.getString(c.getColumnIndexOrThrow(Table.MSG_TITLE));
		info.type = c.getInt(c.getColumnIndexOrThrow(Table.MSG_TYPE));
		info.time = c.getString(c.getColumnIndexOrThrow(Table.MSG_TIME));
		info.parameter = c.getString(c.getColumnIndexOrThrow(Table.EXPAND_PARAMETERS));
		info.content = c.getString(c.getColumnIndexOrThrow(Table.MSG_CONTENT));
		info.read_statu = c.getInt(c.getColumnIndexOrThrow(Table.MSG_READ_STATU));
		return info;
	}
}

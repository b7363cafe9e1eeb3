/*
 * Describes one LAN transfer record. It holds the column names of the lan_transport table, the
 * status and control codes, and the record's own fields. A record is built either from the headers
 * of an incoming HTTP request or from a database cursor row. It then supplies derived values for
 * display (percent, size text, time, icon) and for addressing (request URI, storage path). Status
 * codes follow HTTP-like ranges that the static helpers test.
 */
package com.syrazo.router.lantransfer.service;

import android.database.Cursor;
import android.fi.iki.elonen.NanoHTTPD;
import android.izy.util.FileUtils;
import android.izy.util.URLUtils;
import android.provider.BaseColumns;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.util.FileCategoryUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class LanFileInfo implements BaseColumns {

	public static final String TABLE_NAME = "lan_transport";

	public static final String URI = "uri";

	public static final String FILE_NAME = "filename";

	public static final String CURRENT_BYTES = "current_bytes";

	public static final String TOTAL_BYTES = "total_bytes";

	/**
	 * The column holds CONTROL_RUN, CONTROL_PAUSE or CONTROL_DELETE and is read into mTaskState.
	 */
	public static final String TASK_CONTROL = "take_control";

	public static final String TASK_MODE = "task_mode";

	public static final String COMPLETED_STATUS = "completed_status";

	public static final String ISDIRECTORY = "isdirectory";

	public static final String LAST_MODIFICATION = "lastmod";

	public static final String SSID = "ssid";

	public static final String IP = "_ip";

	public static final String PORT = "_port";

	public static final String TASK_TYPE = "task_type";

	public static final String HOST_NAME = "host_name";

	public static final String PHONE_TYPE = "phone_type";

	public static final String TYPE_MAIN = "main";

	public static final String TYPE_SUB = "sub";

	public static final String MODE_RECV = "recv";

	public static final String MODE_SEND = "send";

	public static final String PHONE_TYPE_ANDROID = "android";
	/**
	 * 190 and 192 mean not yet finished; 200 is success and 490 and 491 are errors, matching the
	 * ranges tested below.
	 */
	public static final int STATUS_SUCCESS = 200;

	public static final int STATUS_CANCELED = 490;

	public static final int STATUS_UNKNOWN_ERROR = 491;

	public static final int STATUS_PENDING = 190;

	public static final int STATUS_RUNNING = 192;

	/**
	 * Half-open range: 200 through 299 count as success.
	 */
	public static boolean isStatusSuccess(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

	public static boolean isStatusError(int statusCode) {
		return (statusCode >= 400 && statusCode < 600);
	}

	/**
	 * 190 (pending) and 192 (running) both return false, because they lie outside both ranges.
	 */
	public static boolean isStatusCompleted(int statusCode) {
		return isStatusSuccess(statusCode) || isStatusError(statusCode);
	}

	public long mId;

	/**
	 * Stays -1 while the size is unknown, and getProgress then reports 0.
	 */
	public long mTotalBytes = -1;

	public long mCurrentBytes;

	public int mTaskState;

	public String mTaskMode;

	public int mCompletedStatus;

	public String mFileName;

	public long mLastModification;

	public String mUri;

	public boolean mHasActiveThread;

	public boolean mIsDirectory;

	/**
	 * Selection state for the list UI only; no column backs it, so records read from a cursor
	 * start unchecked.
	 */
	public boolean mChecked;

	public int mPort;

	public String mIP;

	public String fileType;

	public String phoneType;

	public String userName;

	public static final int CONTROL_RUN = 0;

	public static final int CONTROL_PAUSE = 1;

	/**
	 * Written to TASK_CONTROL by LanHttpService.removeTransfer to mark rows as deleted.
	 */
	public static final int CONTROL_DELETE = -1;

	/**
	 * Fills the record from request headers only. mId stays 0, mTaskMode stays null and mPort
	 * stays 0 until set elsewhere.
	 */
	public static LanFileInfo newLanFileInfo(NanoHTTPD.IHTTPSession session) {
		Map<String, String> headers = session.getHeaders();
		LanFileInfo lanFileInfo = new LanFileInfo();
		lanFileInfo.mUri = headers.get("uri");
		// The client-supplied name is decoded and cut to its last path segment.
		lanFileInfo.mFileName = lastPathComponent(URLUtils.decodeURI(headers.get("filename")));
		try {
			// Long.parseLong throws NumberFormatException for a missing header as well as a
			// malformed one, and in both cases mTotalBytes keeps -1.
			lanFileInfo.mTotalBytes = Long.parseLong(headers.get("content-length"));
		} catch (NumberFormatException e) {
		}
		lanFileInfo.fileType = headers.get("filetype");
		lanFileInfo.phoneType = headers.get("phonetype");
		lanFileInfo.userName = headers.get("username");
		lanFileInfo.mIP = headers.get("remote-addr");
		return lanFileInfo;
	}

	private static String lastPathComponent(String name) {
		if (name == null) {
			return null;
		}
		// Uses whichever separator comes last. With none, the index is -1, so substring(0) keeps
		// the whole name; "a/b\\c.txt" becomes "c.txt".
		String last = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		// A bare "." or ".." is replaced by an empty name.
		if (".".equals(last) || "..".equals(last)) {
			return "";
		}
		return last;
	}

	public static LanFileInfo newLanFileInfo(Cursor cursor) {
		LanFileInfo info = new LanFileInfo();
		// _ID is read with getInt, so it passes through the int range before it is stored in the
		// long field.
		info.mId = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
		info.mUri = cursor.getString(cursor.getColumnIndexOrThrow(URI));
		info.mFileName = cursor.getString(cursor.getColumnIndexOrThrow(FILE_NAME));
		info.mTotalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(TOTAL_BYTES));
		info.mCurrentBytes = cursor.getLong(cursor.getColumnIndexOrThrow(CURRENT_BYTES));
		info.mTaskState = cursor.getInt(cursor.getColumnIndexOrThrow(TASK_CONTROL));
		info.mTaskMode = cursor.getString(cursor.getColumnIndexOrThrow(TASK_MODE));
		info.mCompletedStatus = cursor.getInt(cursor.getColumnIndexOrThrow(COMPLETED_STATUS));
		// The flag is stored as an integer, and only the value 1 counts as a directory.
		info.mIsDirectory = cursor.getInt(cursor.getColumnIndexOrThrow(ISDIRECTORY)) == 1;
		info.mLastModification = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_MODIFICATION));

		info.mIP = cursor.getString(cursor.getColumnIndexOrThrow(IP));
		info.mPort = cursor.getInt(cursor.getColumnIndexOrThrow(PORT));
		info.phoneType = cursor.getString(cursor.getColumnIndexOrThrow(PHONE_TYPE));
		// userName is filled from the HOST_NAME column.
		info.userName = cursor.getString(cursor.getColumnIndexOrThrow(HOST_NAME));
		return info;
	}

	public boolean isSend() {
		return MODE_SEND.equals(mTaskMode);
	}

	public boolean isRecv() {
		return MODE_RECV.equals(mTaskMode);
	}

	public int getProgress() {
		// Multiplying before dividing keeps the integer result exact; for example, 30 of 120 bytes
		// gives 25. A total of 0 or -1 gives 0.
		return mTotalBytes <= 0 ? 0 : (int) (100 * mCurrentBytes / mTotalBytes);
	}

	public String getRequestURI() {
		return String.format("http://%s:%s", mIP, mPort);
	}

	public String getStoragePath() {
		// Treats mUri as the parent directory and mFileName as the child.
		return new File(mUri, mFileName).getPath();
	}

	public String getTotalBytesString() {
		return FileUtils.makeSizeString(mTotalBytes);
	}

	public String getLastModificationString() {
		// Keeps only the hour and minute on a 24-hour clock, in the default locale; the date is
		// dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return sdf.format(mLastModification);
	}

	public int getIconResId() {
		// Directories always get the folder icon; files get an icon chosen from their name.
		return mIsDirectory ? R.drawable.ic_file_floder : FileCategoryUtils.getIconResId(mFileName);
	}
}

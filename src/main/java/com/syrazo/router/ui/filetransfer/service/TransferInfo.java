/*
 * Represents one row of the "transport" task table: its column names, its status, mode and control
 * constants, its mutable task fields, and conversions to other types. newTransferInfo builds an
 * instance from a cursor row. DownloadThreadTask reads and rewrites the fields, with
 * getStoragePath joining mStorageDir and mFileName into the local file path. The static predicates
 * sort status codes into success and error ranges. toFileItem, toFileItemForOperation and
 * cursor2bean turn a task or a row into FileItem, FileItemForOperation and RecorderBeans objects.
 */
package com.syrazo.router.ui.filetransfer.service;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.router.ui.recorder.RecorderBeans;

/**
 * 关于Task的实体类
 *
 */
public class TransferInfo {

    /**
     * Status codes fall into the ranges the predicates below test. 190 and 192 are neither success
     * nor error, 200 is success, and 490 and 491 both count as errors and therefore as completed.
     */
    public static final int STATUS_PENDING = 190;

    public static final int STATUS_RUNNING = 192;

    public static final int STATUS_SUCCESS = 200;

    public static final int STATUS_CANCELED = 490;

    public static final int STATUS_UNKNOWN_ERROR = 491;

    public static final int TRANSPORT_MODE_UPLOAD = 0;
    public static final int TRANSPORT_MODE_DOWNLOAD = 1;

    public static final String TASK_TYPE_MAIN = "maintask"; /* 主任务 */
    public static final String TASK_TYPE_SUB = "subtask"; /* 子任务 */

    // task状态
    public static final int TASK_CONTROL_PAUSE = 1;
    public static final int TASK_CONTROL_RUN = 0;
    public static final int TASK_CONTROL_DELETE = -1;

    public static final class Table implements BaseColumns {

        public static final String TABLE_NAME = "transport";

        public static final String URI = "uri";

        public static final String FILE_NAME = "filename";

        public static final String TOTAL_BYTES = "total_bytes";

        public static final String CURRENT_BYTES = "current_bytes";

        public static final String SSID = "ssid";

        /**
         * 控制暂停/继续/删除
         */
        public static final String TASK_CONTROL = "take_state";

        public static final String STORAGE_DIR = "storage_dir";

        public static final String TRANSPORT_MODE = "transport_mode";

        public static final String COMPLETED_STATUS = "completed_status";

        public static final String LAST_MODIFICATION = "lastmod";

        // 是否是视频录制
        public static final String VIDEO_RECORD = "video_record";

        // 文件是否是文件夹
        public static final String ISDIRECTORY = "isdirectory";

        public static final String TASK_TYPE = "task_type";

        /** 传输完成后，是否删除任务及本地文件  */
		public static final String COMPLETED_DELETE = "completed_delete";

		/** 传输任务分类标签  */
		public static final String CUSTOM_TAG = "custom_tag";
    }

    public long mId;

    public String mUri;

    public String mFileName;

    /**
     * Expected to end with "/", since getStoragePath appends mFileName directly;
     * DownloadThreadTask keeps that trailing slash when it extends the path.
     */
    public String mStorageDir;

    public long mTotalBytes;

    public long mCurrentBytes;

    public String mSsid;

    public int mTaskState;

    public int mTransportMode;

    public int mCompletedStatus;

    public long mLastMod;

    // 标记传输文件是否是文件夹
    public boolean mIsDirectory;

    public boolean mCompletedDelete;

    public boolean isSelected;

    /**
     * Marked volatile so a write by one thread is seen by other threads calling isReadyToStart.
     */
    public volatile boolean mHasActiveThread; /* 传输线程是否活动 */

	/**
	 * newTransferInfo leaves this null, and hasDeleted treats null and empty alike.
	 */
	public String mCustomTag;

    public static boolean isStatusSuccess(int status) {
        return (status >= 200 && status < 300);
    }

    public static boolean isStatusError(int status) {
        return (status >= 400 && status < 600);
    }

    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }

    /**
     * Requires a cursor positioned on a row whose projection includes every column read here,
     * including completed_delete added by onUpgrade; getColumnIndexOrThrow throws
     * IllegalArgumentException otherwise. An ISDIRECTORY value of 1 means a folder; any other
     * value means a file.
     */
    public static TransferInfo newTransferInfo(Cursor cursor) {
        TransferInfo transferInfo = new TransferInfo();
        transferInfo.mId = cursor.getInt(cursor
                .getColumnIndexOrThrow(TransferInfo.Table._ID));
        transferInfo.mUri = cursor.getString(cursor
                .getColumnIndexOrThrow((TransferInfo.Table.URI)));
        transferInfo.mFileName = cursor.getString(cursor
                .getColumnIndexOrThrow((TransferInfo.Table.FILE_NAME)));
        transferInfo.mStorageDir = cursor.getString(cursor
                .getColumnIndexOrThrow((TransferInfo.Table.STORAGE_DIR)));
        transferInfo.mTotalBytes = cursor.getLong(cursor
                .getColumnIndexOrThrow(TransferInfo.Table.TOTAL_BYTES));
        transferInfo.mCurrentBytes = cursor.getLong(cursor
                .getColumnIndexOrThrow(TransferInfo.Table.CURRENT_BYTES));
        transferInfo.mSsid = cursor.getString(cursor
                .getColumnIndexOrThrow(TransferInfo.Table.SSID));
        transferInfo.mTaskState = cursor.getInt(cursor
                .getColumnIndexOrThrow(TransferInfo.Table.TASK_CONTROL));
        transferInfo.mTransportMode = cursor.getInt(cursor
                .getColumnIndexOrThrow(TransferInfo.Table.TRANSPORT_MODE));
        transferInfo.mCompletedStatus = cursor.getInt(cursor
                .getColumnIndexOrThrow((TransferInfo.Table.COMPLETED_STATUS)));
        if (cursor.getInt(cursor.getColumnIndexOrThrow(Table.ISDIRECTORY)) == 1) {
            transferInfo.mIsDirectory = true;
        } else {
            transferInfo.mIsDirectory = false;
        }

        transferInfo.mLastMod = cursor.getLong(cursor
                .getColumnIndexOrThrow((TransferInfo.Table.LAST_MODIFICATION)));

        transferInfo.mCompletedDelete = cursor.getInt(cursor.getColumnIndexOrThrow(Table.COMPLETED_DELETE)) == 1;

        return transferInfo;
    }

    /**
     * 用于将Cursor转为Bean实体
     */
    public static RecorderBeans cursor2bean(Cursor cursor) {
        // Copies only the id, name, URI, date, size, completion status and storage folder, and
        // sets the location type to "location" for every row.
        RecorderBeans recorderInfo = new RecorderBeans();
        recorderInfo
                .setId(cursor.getInt(cursor.getColumnIndexOrThrow(Table._ID)));
        recorderInfo.setFileName(cursor.getString(cursor
                .getColumnIndexOrThrow(Table.FILE_NAME)));
        recorderInfo.setFileUrl(cursor.getString(cursor
                .getColumnIndexOrThrow(Table.URI)));
        recorderInfo.setLocType("location");
        recorderInfo.setDate(cursor.getLong(cursor
                .getColumnIndexOrThrow(Table.LAST_MODIFICATION)));
        recorderInfo.setSize(cursor.getLong(cursor
                .getColumnIndexOrThrow(Table.TOTAL_BYTES)));
        recorderInfo.setCompleted_status(cursor.getInt(cursor
                .getColumnIndexOrThrow(Table.COMPLETED_STATUS)));
        recorderInfo.setStorage_dir(cursor.getString(cursor
                .getColumnIndexOrThrow(Table.STORAGE_DIR)));
        return recorderInfo;
    }

    public boolean hasUpload() {
        return mTransportMode == TRANSPORT_MODE_UPLOAD;
    }

    public boolean hasDownload() {
        return mTransportMode == TRANSPORT_MODE_DOWNLOAD;
    }

	/**
	 * True only for DELETE (-1) with no custom tag; a tagged task marked for deletion reports
	 * false.
	 */
	public boolean hasDeleted() {
		return mTaskState == TASK_CONTROL_DELETE && TextUtils.isEmpty(mCustomTag);
	}

    /**
     * Any control value other than PAUSE (1), DELETE included, passes as long as no thread is
     * active.
     */
    public boolean isReadyToStart() {
        return !mHasActiveThread && (mTaskState != TASK_CONTROL_PAUSE);
    }

    public String getStorageDirEncode() {
        return Helper.getURLEncode(mStorageDir);
    }

    /**
     * Plain concatenation: "/sd/" + "a.txt" gives "/sd/a.txt"; without the trailing slash, the
     * name would merge into the folder name.
     */
    public String getStoragePath() {
        return mStorageDir + mFileName;
    }

    public String getStoragePathEncode() {
        return Helper.getURLEncode(getStoragePath());
    }

    public int getProgress() {
        // Multiplies before dividing to keep integer precision: 512 of 2048 bytes gives 25. A
        // total of 0 or less gives 0 instead of dividing by zero.
        return mTotalBytes <= 0 ? 0 : (int) (mCurrentBytes * 100 / mTotalBytes);
    }

    public int getIconResId() {
        return mIsDirectory ? R.drawable.ic_file_floder : FileCategoryUtils
                .getIconResId(mFileName);
    }

    public FileItem toFileItem() {
        FileItem fileItem = new FileItem();
        // Upload tasks are labelled "smb" and downloads "location", while the path is the local
        // storage path in both cases.
        fileItem.setLocationType(hasUpload() ? "smb"
                : "location");
        fileItem.setFileName(mFileName);
        fileItem.setFilePath(getStoragePath());
        fileItem.setDirectory(mIsDirectory);
        fileItem.setFileSize(mTotalBytes);
        fileItem.setModifyDate(mLastMod);
        return fileItem;
    }

    /**
     * 操作文件信息的封装类
     */
    public FileItemForOperation toFileItemForOperation() {
        // Unlike toFileItem, this leaves out the directory flag and the modify date, and always
        // marks the item as not a favourite.
        FileItemForOperation itemOP = new FileItemForOperation();
        FileItem item2 = new FileItem();
        item2.setFilePath(getStoragePath());
        item2.setFileName(mFileName);
        item2.setLocationType(hasUpload() ? "smb"
                : "location");
        item2.setFileSize(mTotalBytes);
        itemOP.setFileItem(item2);
        itemOP.setIsfav(false);
        return itemOP;
    }


}

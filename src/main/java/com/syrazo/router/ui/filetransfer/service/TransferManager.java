package com.syrazo.router.ui.filetransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.recorder.RecorderBeans;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages upload and download transfer tasks stored in the transport table.
 */
public class TransferManager {

    /**
     * The tag string does not match the class name.
     */
    final static String TAG = "DownloadManager";
    
    private Context context;
    
    private TransferDbHelper mOpenHelper;
    
    /**
     * Each instance creates its own TransferDbHelper, so every manager here and in the service
     * works through its own helper.
     */
    public TransferManager(Context context) {
    	this.context = context;
    	this.mOpenHelper = new TransferDbHelper(context);
    }

    /**
     * This class contains all the information necessary to request a transfer.
     * A typical use of this class is to construct a request then pass it to
     * { TransferManager#addUploadTask} to start the file upload.
     */
    public static class Request {

        private String mUri;
        private String mDestinationUri;
        private String mFileName;
        
        /**
         * Sets the absolute path of the file to transfer.
         * 
         * @param absoluteUri
         *            the path of the file to transfer.
         */
        public Request(String absoluteUri) {
        	// mUri is used as a URI by getFileName() and as a local file path by
        	// toContentValues().
        	mUri = absoluteUri;
        	// The default destination is the public Downloads directory. getFileName() checks for
        	// name collisions in whatever directory is held here at the time of the call.
        	mDestinationUri = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        
        /**
         * globalFolder is stored first, so the free name is found in globalFolder.
         */
        public Request setDestinationInExternalPublicDir(String globalFolder) {
        	mDestinationUri = globalFolder;
        	setDestinationInExternalPublicDir(globalFolder, getFileName(mUri));
        	return this;
        }
        
        /**
         * Appends "(n)" after the whole name, extension included, and keeps the earlier suffixes.
         * If a.txt and a.txt(1) exist, the result is a.txt(1)(2). Uri.parse also takes a local
         * path with spaces or other characters that a URI would escape.
         */
        public String getFileName(String uri) {
    		String path = Uri.parse(uri).getPath();
    		String saveName = getURIFileName(path); 
    		int index = 1;
    		while (new File(mDestinationUri, saveName).exists()) {
    			saveName = String.format("%s(%s)",saveName, index++);
    		}
    		
    		return saveName;
        }
        
        
        /**
         * Trailing slashes are stripped by recursion, so "/a/b/" gives "b" and "abc" gives "abc".
         * An empty path or "/" ends in substring(0, -1), which throws
         * StringIndexOutOfBoundsException.
         */
        public static String getURIFileName(String path) { 
        	   int index = path.lastIndexOf("/"); 
        	   if(index < (path.length() - 1)) {
        	       // 截取出文件名 
        		   return path.substring(index+1, path.length()); 
        	    } else {
        	       return getURIFileName(path.substring(0,index));
        	   } 
        } 

        /**
         * Set the storage directory and file name of the transferred file.
         * 
         * @param dirType
         *            the storage directory
         * @param subPath
         *            the file name
         * @return this object
         */
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Stores the name as given, with no collision check.
            mFileName = subPath;
            mDestinationUri = dirType;
            return this;
        }
        
        
        public ContentValues toContentValues() {
        	ContentValues values = new ContentValues();
            // The key names must match the transport table columns that the queries below read.
            values.put("uri", mUri);
            values.put("storage_dir", mDestinationUri);
            values.put("filename", mFileName);
            // total_bytes is set only when mUri names an existing local file. Otherwise the key is
            // left out, and callers that need a size must put it themselves.
            File file = new File(mUri);
            if (file.exists()) {
                values.put("total_bytes", file.length());
            }
        	return values;
        }
    }

    /**
     * Add a upload task 
     * 
     * @param request
     *            the file upload to be performed
     * @return an ID for the upload. This ID is used
     *         to make future calls related to this transfer.
     */
    public long addUploadTask(Request request, boolean completedDelete) {
    	return addUploadTask(request, completedDelete, null);
    }
    
    /**
     * Add a upload task 
     * @param request 
     * @param completedDelete
     * @param customTag
     * @return the ID of the new transfer
     */
    public long addUploadTask(Request request, boolean completedDelete, String customTag) {
    	// The row is inserted through mOpenHelper. This handle is only passed on to
    	// insertTransportAttached.
    	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
    	ContentValues cv = request.toContentValues();
    	// Records the current router's ssid. queryTransferTask(String, boolean) and getRecorder()
    	// match rows only against that ssid.
    	cv.put("ssid", RouterApplication.getInstance().getRouterInfo().getSsid());
		cv.put("current_bytes", 0);
		// take_state: 0 running, 1 paused, -1 marked deleted, as set by resume, pause and
		// markDeletedTransfer.
		cv.put("take_state", TransferInfo.TASK_CONTROL_RUN);
		// transport_mode 0 is upload, and queryUploadTask reads it back.
		cv.put("transport_mode", TransferInfo.TRANSPORT_MODE_UPLOAD);
    	// Any status other than 200 counts as unfinished in the queries below.
    	cv.put("completed_status", TransferInfo.STATUS_PENDING);
		cv.put("completed_delete", completedDelete ? 1 : 0);
		cv.put("lastmod", System.currentTimeMillis());
    	// With isdirectory 0, insertTransportAttached does not walk any folder.
    	cv.put("isdirectory", 0);
    	cv.put("task_type", "maintask");
    	cv.put("custom_tag", customTag);
    	long transportId = mOpenHelper.insertForGeneratedKey("transport", cv);
    	
    	// Runs after the insert because it needs the generated id.
    	insertTransportAttached(writableDatabase, transportId, cv); 
    	
    	// The row must exist before the service is told about it, because the service reloads the
    	// task by id from the table.
    	Intent intent = new Intent(context, TransferService.class);
    	intent.putExtra(TransferService.CMDNAME, TransferService.CMD_ADD);
    	intent.putExtra(TransferService.CMD_TRANSFER_IDS, new long[]{transportId});
    	context.startService(intent); 
    	
    	return transportId;
    }
    
    /**
     * A null array is ignored. An empty array still starts the service, with no ids.
     */
    public void addUploadTask(FileItemForOperation... operations) {
    	if (operations != null) {
    		long[] ids = new long[operations.length];
    		int index = 0;
    		for (FileItemForOperation operation : operations) {
    			// All rows are inserted before the single service start, so its query finds every
    			// id.
    			ids[index++] = addTask(operation, TransferInfo.TRANSPORT_MODE_UPLOAD);
    		}
    		
    		Intent intent = new Intent(context, TransferService.class);
    		intent.putExtra(TransferService.CMDNAME, TransferService.CMD_ADD);
    		intent.putExtra(TransferService.CMD_TRANSFER_IDS, ids);
    		context.startService(intent);
    	}
    }
    
    /**
     * Add a download task 
     * @param itemOperations
     */
    public void addDownloadTask(FileItemForOperation ...itemOperations) {
       if (itemOperations != null) {
    		long[] ids = new long[itemOperations.length];
    		int index = 0;
    		for (FileItemForOperation operation : itemOperations) {
    			ids[index++] = addTask(operation, TransferInfo.TRANSPORT_MODE_DOWNLOAD);
    		}
    		
    		Intent intent = new Intent(context, TransferService.class);
    		intent.putExtra(TransferService.CMDNAME, TransferService.CMD_ADD);
    		intent.putExtra(TransferService.CMD_TRANSFER_IDS, ids);
    		context.startService(intent);
    	}
    }
    
    /**
     * Inserts a transfer row for the given item.
     * @param itemOperation
     * @param transMode 0 for upload, 1 for download
     */
    private long addTask(FileItemForOperation itemOperation, int transMode) {
    	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
    	FileItem item = itemOperation.getFileItem();
    	Request request = new Request(item.getFilePath());
    	request.setDestinationInExternalPublicDir(itemOperation.getDirFolder(), item.getFileName());
    	ContentValues cv = request.toContentValues();
    	cv.put("storage_dir", itemOperation.getDirFolder());
    	// Replaces the local file length from toContentValues() with the item's size, which is the
    	// only size available when the source is remote.
    	cv.put("total_bytes", item.getFileSize());
    	
		// Unlike addUploadTask(Request, ...), no router ssid is recorded for these rows.
		cv.put("ssid", "");
		cv.put("current_bytes", 0);
		cv.put("take_state", TransferInfo.TASK_CONTROL_RUN);
		cv.put("transport_mode", transMode);
		cv.put("completed_status", TransferInfo.STATUS_PENDING);
		cv.put("lastmod", System.currentTimeMillis());
		// This is the only path that can set isdirectory to 1.
		cv.put("isdirectory", item.isDirectory() ? 1 : 0);
		cv.put("task_type", "maintask");

		long transportId = mOpenHelper.insertForGeneratedKey("transport", cv);
		insertTransportAttached(writableDatabase, transportId, cv); 
		return transportId;
    }

    /**
     * Walks the files of a directory transfer.
     * @param writableDatabase
     * @param transportId
     * @param contentValues
     */
    private void insertTransportAttached(SQLiteDatabase writableDatabase, long transportId, ContentValues contentValues) {
    	ContentValues values = null;
    	values = new ContentValues();
    	values.put("id", transportId);
    	// Callers must put "isdirectory". A missing key gives null here, and unboxing it on the
    	// next line throws NullPointerException.
    	Integer isDirecotry = contentValues.getAsInteger("isdirectory");
    	if (isDirecotry == 1) {
    		// The stored file name is used as a path. A bare name resolves against the process
    		// working directory.
    		String fileName = contentValues.getAsString("filename");
    		File fileFolder = new File(fileName);
    		if (fileFolder.isDirectory()) {
    			File[] filesInFolder = fileFolder.listFiles();
    			if (filesInFolder != null)
    			for (File file : filesInFolder) {
    				file.isDirectory();
    			}
    		}
    	}
	}
    
    public List<TransferAttachedInfo> queryTransportAttached(long transportId) {
    	return null;
    }

    /**
     * Mark the specified transport as 'to be deleted' and tell the service
     * to stop the associated task.
     *
     * @param ids the IDs of the transport to mark for deletion
     * @return the number of rows marked for deletion
     *         
     */
    public int markDeletedTransfer(long ...ids) {
    	int markedRows = -1;
    	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The row is kept, not deleted. The unfinished and completed queries skip take_state -1,
        // but queryTransferTask() does not, so the service's startup pass still sees these rows.
        values.put("take_state", TransferInfo.TASK_CONTROL_DELETE);
        // Returns the number of updated rows, which is 0 when no id matches.
        markedRows = writableDatabase.update("transport", values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));

        // The table is updated before the service is told, so the mark persists even if the
        // service is not running yet.
        Intent intent = new Intent(context, TransferService.class);
        intent.putExtra(TransferService.CMDNAME, TransferService.CMD_DEL);
        intent.putExtra(TransferService.CMD_TRANSFER_IDS, ids);
        context.startService(intent);
        
        return markedRows;
    }
    
    /**
     * Remove transfer rows. 
     * @param ids
     * @return the number of rows deleted
     */
    public int removeTransfer(long ...ids) {
    	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
        return writableDatabase.delete("transport", getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }
    
    /**
     * Builds a where clause matching any of the given IDs.
     * @param ids the IDs to match
     */
    static String getWhereClauseForIds(long ...ids) {
        // Needs at least one id. For 3 ids this gives "(_id = ? OR _id = ? OR _id = ? )". No ids
        // give "()", which SQLite rejects, and a null array throws NullPointerException.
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

    /**
     * 
     * @param ids the values replacing the ?s of the where clause
     * @return the where arguments
     */
    static String[] getWhereArgsForIds(long ...ids) {
        // Must keep the same length and order as the placeholders built by getWhereClauseForIds.
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * Restart the specified transport task, assuming it already exists.
     * @param ids the IDs of the transfers to resume
     */
    public void resumeTransfer(long ...ids) {
    	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("take_state", TransferInfo.TASK_CONTROL_RUN);
        writableDatabase.update("transport", values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
        
        Intent intent = new Intent(context, TransferService.class);
        intent.putExtra(TransferService.CMDNAME, TransferService.CMD_RESUME);
        intent.putExtra(TransferService.CMD_TRANSFER_IDS, ids);
        context.startService(intent);
    }
    
    /**
     * Pause the specified upload/download task, assuming it already exists.
     * @param ids the IDs of the transfers to pause
     */
    public void pauseTransfer(long ...ids) {
    	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("take_state", TransferInfo.TASK_CONTROL_PAUSE);
        writableDatabase.update("transport", values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
        
        Intent intent = new Intent(context, TransferService.class);
        intent.putExtra(TransferService.CMDNAME, TransferService.CMD_PAUSE);
        intent.putExtra(TransferService.CMD_TRANSFER_IDS, ids);
        context.startService(intent);
    }

    /**
     * Updates the row of the given transfer with the given values.
     * @param id
     * @param values
     */
    public void update(long id, ContentValues values) {
    	mOpenHelper.getWritableDatabase().update("transport", values, getWhereClauseForIds(id), getWhereArgsForIds(id));
    }
    
    public TransferInfo get(long id) {
    	// Stays null when no row has this id. _id is matched exactly, so only the first row is
    	// read.
    	TransferInfo transportInfo = null;
    	
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	
    	Cursor cursor = readableDatabase.query("transport", null, getWhereClauseForIds(id), getWhereArgsForIds(id), null, null, null);
    	if (cursor != null) {
    		if (cursor.moveToNext()) {
    			transportInfo = TransferInfo.newTransferInfo(cursor);
    		}
    		cursor.close();
    	}
    	
    	return transportInfo;
    }
    
    public List<TransferInfo> query(long... ids) {
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	
    	List<TransferInfo> results = new ArrayList<TransferInfo>();

    	// There is no ORDER BY, so rows come back in table order, not in the order of ids. Ids
    	// with no row are missing from the result.
    	Cursor cursor = readableDatabase.query("transport", null, getWhereClauseForIds(ids), getWhereArgsForIds(ids), null, null, null);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			TransferInfo beans = TransferInfo.newTransferInfo(cursor);
    			results.add(beans);
    		}
    		cursor.close();
    	}

    	return results;
    }
    
    
    public List<TransferInfo> queryUploadTask() {
    	return  queryTransferTask(TransferInfo.TRANSPORT_MODE_UPLOAD);
    }
    
    public List<TransferInfo> queryDownloadTask() {
    	return queryTransferTask(TransferInfo.TRANSPORT_MODE_DOWNLOAD);
    }
    
    /**
     * Returns the unfinished, not deleted tasks of the given transport mode.
     * @return
     */
    private List<TransferInfo> queryTransferTask(int mode) {
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	
    	List<TransferInfo> results = new ArrayList<TransferInfo>();
    	// Leaves out rows that are completed (200) or marked deleted (-1).
    	String whereClause = "transport_mode=? AND completed_status!=? AND take_state!=?";
    	String[] whereArgs = new String[]{String.valueOf(mode), String.valueOf(TransferInfo.STATUS_SUCCESS), String.valueOf(TransferInfo.TASK_CONTROL_DELETE)};
    	Cursor cursor = readableDatabase.query("transport", null, whereClause, whereArgs, null, null, null);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			TransferInfo beans = TransferInfo.newTransferInfo(cursor);
    			results.add(beans);
    		}
    		cursor.close();
    	}

    	return results;
    }
    
    public List<TransferInfo> queryTransferTask() {
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	
    	List<TransferInfo> results = new ArrayList<TransferInfo>();
    	// Covers both modes and keeps rows with take_state -1. The service's startup pass relies
    	// on this to see marked rows.
    	String whereClause = "completed_status!=200";
    	Cursor cursor = readableDatabase.query("transport", null, whereClause, null, null, null, null);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			TransferInfo beans = TransferInfo.newTransferInfo(cursor);
    			results.add(beans);
    		}
    		cursor.close();
    	}

    	return results;
    }
    
    /**
     * 
     * @param customTag
     * @param wifiOK when false, completed tasks are left out
     * @return
     */
    public List<RecorderBeans> queryTransferTask(String customTag, boolean wifiOK) {
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	
    	List<RecorderBeans> results = new ArrayList<RecorderBeans>();
    	String whereClause = "custom_tag=? and ssid=?";
    	// A null customTag becomes the string "null", so it never matches rows whose custom_tag is
    	// SQL NULL.
    	String[] whereArgs = new String[]{String.valueOf(customTag),
    			String.valueOf(RouterApplication.getInstance().getRouterInfo().getSsid())};
    	Cursor cursor = readableDatabase.query("transport", null, whereClause, whereArgs, null, null, null);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			RecorderBeans beans = TransferInfo.cursor2bean(cursor);
    			// With wifiOK true, completed rows are returned as well. Deleted rows (-1) are not
    			// filtered in either case.
    			if (!wifiOK) {
        			if (beans.getCompleted_status() != TransferInfo.STATUS_SUCCESS) {
        				results.add(beans);
        			}
                } else {
                	results.add(beans);
                }
    		}
    		cursor.close();
    	}

    	return results;
    }
    
    public RecorderBeans getRecorder(String customTag, long recordId){
    	RecorderBeans beans = null;
    	
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	String selection = "_id = ? and custom_tag=? and ssid=?";
    	String[] selectionArgs = new String[]{String.valueOf(recordId), String.valueOf(customTag),
    			String.valueOf(RouterApplication.getInstance().getRouterInfo().getSsid())};
    	Cursor cursor = readableDatabase.query("transport", null, selection, selectionArgs, null, null, null);
    	if (cursor != null) {
    		// Returns null when no row matches the id, tag and current ssid.
    		if (cursor.moveToNext()) {
    			beans = TransferInfo.cursor2bean(cursor);
    		}
    		cursor.close();
    	}
    	
    	return beans;
    }
    
    public int removeRecorderBean(int id, String customTag) {
    	// Unlike getRecorder(), this does not filter by ssid.
    	String whereClause = "_id = ? and custom_tag=?";
		String[] whereArgs = new String[]{String.valueOf(id), String.valueOf(customTag)};
		
		return mOpenHelper.getWritableDatabase().delete("transport", whereClause, whereArgs);
    }
    
    public List<TransferInfo> queryUploadCompleted() {
    	return queryCompleted(TransferInfo.TRANSPORT_MODE_UPLOAD);
    }
    
    public List<TransferInfo> queryDownloadCompleted() {
    	return queryCompleted(TransferInfo.TRANSPORT_MODE_DOWNLOAD);
    } 
    
    private List<TransferInfo> queryCompleted(int mode) {
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	
    	List<TransferInfo> results = new ArrayList<TransferInfo>();
    	// Completed (200) rows in the given mode, leaving out those marked deleted.
    	String whereClause = "transport_mode=? AND completed_status=200 AND take_state!=-1";
    	String[] whereArgs = new String[]{String.valueOf(mode)};
    	Cursor cursor = readableDatabase.query("transport", null, whereClause, whereArgs, null, null, null);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			TransferInfo beans = TransferInfo.newTransferInfo(cursor);
    			results.add(beans);
    		}
    		cursor.close();
    	}
    	
    	return results;
    }
    
   
    
    public boolean hasTransferTask() {
    	boolean hasTransferTask = false;
    	
    	SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();
    	
		int count = 0;
    	// Counts unfinished, not deleted tasks of both modes.
    	String sql = "select count(*) from transport where completed_status!= 200 AND take_state!=-1";
    	Cursor cursor = readableDatabase.rawQuery(sql, null);
    	if (cursor.moveToNext()) {
    		count = cursor.getInt(0);
    	}
    	cursor.close();
    	// Unlike the other queries, this closes the database obtained from mOpenHelper.
    	readableDatabase.close();
    	if (count > 0) {
    		hasTransferTask = true;
    	}
    	return hasTransferTask;
    }
    
}

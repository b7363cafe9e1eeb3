/*
 * Runs one LAN file transfer as a thread and keeps its database row and its listeners in step with
 * it. The constructor stores the task as pending. run() then marks it running in memory and calls
 * the subclass hooks checkStorageDirectory and then transferData, recording either success or an
 * error code. Subclasses call reportProgress and checkPausedOrCanceled from inside transferData,
 * and all of these share one InnerState for the run. Whatever the outcome, run() writes the final
 * status, broadcasts it through sendBroadcastProgress and hands the task back to its TaskQueue.
 */
package com.syrazo.router.lantransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.ui.filetransfer.service.TransferException;

public abstract class LanThread extends Thread{
	static final String TAG = LanThread.class.getSimpleName();

    /**
     * How often to update the notification (and database)
     */
    public static final long MIN_PROGRESS_TIME = 750;
    /**
     * Bytes that must build up past the last reported count before reportProgress writes again;
     * MIN_PROGRESS_TIME must also have passed, so both limits apply together.
     */
    public static final int MIN_PROGRESS_STEP = 4096; 
    /**
     * Chunk size that subclasses use for each read and write.
     */
    public static final int BUFFER_SIZE = 4096;
    private LanFileInfo info;
    private TaskQueue queue;
    private Context context;
    private LanTransferDbHelper dbHelper;
    
    /**
     * Per-run counters. run() creates a fresh one and passes it to transferData, so progress
     * throttling never carries over from one run to the next.
     */
    static class InnerState{
    	
    	/** Current progress so far. */
        public long mCurrentBytes = 0;

        /** Progress most recently reported to the database. */
        public long mBytesNotified = 0;

        /** Time of most recent progress report to the database. */
        public long mTimeLastNotification = 0;
        
    }
    
    public LanThread(Context context,LanTransferDbHelper dbHelper,LanFileInfo info){
    	this.context = context;
    	this.dbHelper = dbHelper;
    	this.info = info;
    	
    	// The status is set on the shared info object and saved at once, so the row reads pending
    	// even before run() starts; mHasActiveThread stays true until run() reaches its finally
    	// step.
    	info.mCompletedStatus = LanFileInfo.STATUS_PENDING;
		info.mHasActiveThread = true;
		
		ContentValues cv = new ContentValues();
		cv.put(LanFileInfo.COMPLETED_STATUS, info.mCompletedStatus);
		dbHelper.update(cv, info.mId);
    }
    
    public void setRequestQueue(TaskQueue queue){
    	this.queue = queue;
    }
    
    @Override
    public final void run() {
    	final LanFileInfo info = this.info;

        // The running status is kept only in memory here; reportProgress writes only byte counts,
        // so the database first sees a new status when notifyTransferCompleted runs.
        info.mCompletedStatus = LanFileInfo.STATUS_RUNNING;

        try {
        	//检测存储
        	checkStorageDirectory(info);
            InnerState innerState = new InnerState();
            
            transferData(info,innerState);

            info.mCompletedStatus = LanFileInfo.STATUS_SUCCESS;

        } catch (TransferException ex) {
            Log.e(TAG,"run error: ",ex);
            // A TransferException carries its own status code, for example STATUS_CANCELED from
            // checkPausedOrCanceled, and that code becomes the final status.
            info.mCompletedStatus = ex.mErrorCode;
            return;
        } catch (Throwable ex) {
        	Log.e(TAG,"run error: ",ex);
        	// Any other failure, including runtime errors, is recorded with the generic
        	// unknown-error status.
        	info.mCompletedStatus = LanFileInfo.STATUS_UNKNOWN_ERROR;
        	return;
		} finally {
			// 通知传输完成
			notifyTransferCompleted(info);
			// The flag is cleared only after the final status is written and broadcast. The queue
			// is then told so it can drop the task from its map; queue is null if setRequestQueue
			// was never called.
			info.mHasActiveThread = false;
			if(queue != null)queue.finish(info);
		}
    }

    /**
     * 检测网络连接状态
     * @throws TransferException
     */
    protected void checkConnectivity() throws TransferException{
    	// Checks run in order: no Wi-Fi, then a router config read error, then no mounted disk.
    	// Each throws the same unknown-error status, so callers can tell them apart only by the
    	// message.
    	RouterInfo routerInfo = RouterApplication.getInstance().getRouterInfo();
    	if (!routerInfo.isWifiConnected()) {
			throw new TransferException(LanFileInfo.STATUS_UNKNOWN_ERROR, "当前未连接Wifi.");
		}else if (routerInfo.isReadConfigError()) {
			throw new TransferException(LanFileInfo.STATUS_UNKNOWN_ERROR, "读取路由配置文件出错.");
		}else if (!routerInfo.getGetSysInfo().isDiskMount()) {
			throw new TransferException(LanFileInfo.STATUS_UNKNOWN_ERROR, "路由U盘未挂载.");
		}
    }
    
    protected void reportProgress(LanFileInfo info,InnerState innerState) {
    	final long now = System.currentTimeMillis();
        // Both limits must be passed. For example, with 10,000 bytes read and 4,096 last reported,
        // the gap of 5,904 exceeds 4,096, but the update happens only if more than 750 ms have
        // passed since the last report. Otherwise nothing is written or broadcast.
        if (innerState.mCurrentBytes - innerState.mBytesNotified > MIN_PROGRESS_STEP
                && now - innerState.mTimeLastNotification > MIN_PROGRESS_TIME) {

            ContentValues values = new ContentValues();
            values.put(LanFileInfo.CURRENT_BYTES, innerState.mCurrentBytes);
            dbHelper.update(values, info.mId);

            innerState.mBytesNotified = innerState.mCurrentBytes;
            innerState.mTimeLastNotification = now;
            
            // Copied into info so that updateProgress and the broadcast show the same count that
            // was just stored.
            info.mCurrentBytes = innerState.mCurrentBytes;
            
            updateProgress(context, info);
        }
    }
    
    /**
     * Writes the final status, the file name (which checkStorageDirectory may have changed) and
     * the modification time in one update, then broadcasts them.
     */
    private void notifyTransferCompleted(LanFileInfo info){
    	ContentValues values = new ContentValues();
        values.put(LanFileInfo.FILE_NAME, info.mFileName);
        values.put(LanFileInfo.COMPLETED_STATUS, info.mCompletedStatus);
        values.put(LanFileInfo.LAST_MODIFICATION, System.currentTimeMillis());
        dbHelper.update(values, info.mId);

        updateProgress(context, info);
    }
    
    /**
     * 更新进度
     * @param context
     * @param fileInfo
     */
    private void updateProgress(Context context,LanFileInfo fileInfo){
    	Log.i(TAG, String.format("%s(%s%%): [%s]", fileInfo.mTaskMode,fileInfo.getProgress(),fileInfo.getRequestURI()));
    	sendBroadcastProgress(context, fileInfo, fileInfo.mCurrentBytes, fileInfo.mCompletedStatus);
    }
    
    /**
     * Check if the download has been paused or canceled, stopping the request
     * appropriately if it has been.
     * @param fileInfo
     */
	protected void checkPausedOrCanceled(LanFileInfo fileInfo) throws TransferException {
		// Locks on fileInfo so the check sees a control state set from another thread, such as
		// CONTROL_DELETE set by a queue's removeTransferTask.
		synchronized (fileInfo) {
			if (fileInfo.mTaskState == LanFileInfo.CONTROL_PAUSE
					|| fileInfo.mTaskState == LanFileInfo.CONTROL_DELETE) {
				throw new TransferException(LanFileInfo.STATUS_CANCELED,
						"暂停或取消");
			}
		}
	}
	
	/**
	 * Moves the bytes. Implementations add to innerState.mCurrentBytes, call reportProgress and
	 * checkPausedOrCanceled as they go, and throw TransferException to fail the task.
	 */
	protected abstract void transferData(LanFileInfo info,InnerState innerState) throws TransferException ;
	
	protected abstract void checkStorageDirectory(LanFileInfo info) throws TransferException;

	protected abstract void sendBroadcastProgress(Context context,LanFileInfo fileInfo,
			long downloadedBytes, int downloadStatus);
	
	/**
	 * Asks the media scanner to index the given paths; the callback only logs the result.
	 */
	protected void mediaScannerFile(String... fileName){
		MediaScannerConnection.scanFile(context, fileName, null, new MediaScannerConnection.OnScanCompletedListener() {
  			
  			@Override
  			public void onScanCompleted(String path, Uri uri) {
  				Log.i(TAG, "Scanned "+ path +", uri="+uri);
  			}
  		});
	}
}

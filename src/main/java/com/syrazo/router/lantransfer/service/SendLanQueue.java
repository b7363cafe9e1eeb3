/*
 * Queues outgoing transfers. Ids are loaded from the database, wrapped in SendLanThread tasks and
 * run one at a time on a single-thread pool. mTaskMap tracks queued and running tasks so
 * removeTransferTask can flag them for deletion and remove their rows. Each thread calls finish
 * when it ends, which drops its entry.
 */
package com.syrazo.router.lantransfer.service;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传队列
 *
 */
public class SendLanQueue implements TaskQueue {
	static final String TAG = SendLanQueue.class.getSimpleName();
	
	private LanHttpService mService;
	private LanTransferDbHelper dbHelper;
	private HashMap<Long, LanFileInfo> mTaskMap = new HashMap<Long, LanFileInfo>();
	/**
	 * Static, and replaced on every constructor call; shutdown stops it and sets it to null, so
	 * addTransferTask must not be called after shutdown.
	 */
	private static ExecutorService mUploadPool;
	
	public SendLanQueue(LanHttpService service,LanTransferDbHelper dbHelper){
		mService = service;
		this.dbHelper = dbHelper;
		mUploadPool = Executors.newFixedThreadPool(1);
	}
	
	@Override
	public void addTransferTask(long... ids) {
		Log.i(TAG, "addTransferTask: ids = "+ids);
		if(ids!=null&&ids.length>0){
			List<LanFileInfo> queryList = dbHelper.query(ids);
			for (LanFileInfo info : queryList) {
				mTaskMap.put(info.mId, info);
				
				final LanThread thread;
				thread = new SendLanThread(mService,dbHelper,info);
			    thread.setRequestQueue(this);
			    
			    // The pool has a single thread, so tasks run in the order they were added; each
			    // LanThread is used here only as a Runnable.
			    mUploadPool.execute(thread);
			}
		}
	}

	@Override
	public void resumeTransfer(long... ids) {
	}

	@Override
	public void pauseTransferTask(long... ids) {
	}

	@Override
	public void removeTransferTask(long... ids) {
		Log.i(TAG, "removeTransferTask: ids = "+ids);
		if(ids!=null){
			for (long _id : ids) {
				LanFileInfo info = mTaskMap.get(_id);
				if(info!=null){
					// Flags the shared info object so a running thread stops at its next
					// checkPausedOrCanceled, and a waiting one stops at its first.
					info.mTaskState = LanFileInfo.CONTROL_DELETE;
					mTaskMap.remove(_id);
					dbHelper.removeTransfer(_id);
				}
			}
		}
	}

	@Override
	public void finish(LanFileInfo info) {
		mTaskMap.remove(info.mId);
	}

	@Override
	public void shutdown() {
		mUploadPool.shutdownNow();
		mUploadPool = null;
	}

}

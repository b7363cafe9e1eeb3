/*
 * Receives transfer commands as intents and runs each upload or download on its own single-thread
 * pool. On create it builds a TransferManager and starts a background thread that reloads
 * unfinished rows, deleting rows already marked deleted and queuing the rest. Each intent carries
 * a command code under CMDNAME and an id array under CMD_TRANSFER_IDS. Add reads the rows through
 * the manager and queues them; resume, pause and delete act only on the TransferInfo objects held
 * in transferTaskMap, and delete also drops the entry and its row.
 */
package com.syrazo.router.ui.filetransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Download or upload transfer service
 */
public class TransferService extends Service {
	public static final String EXTRA_TRANSFER_STATUS = "extra_transfer_status";
	
	public static final String EXTRA_TRANSFER_ID = "extra_transfer_id";
	
	public static final String EXTRA_CURRENT_BYTES = "extra_current_bytes";
	
	public static final String SERVICECMD = "com.syrazo.router.ui.transport.transferservice";
	
	public static final String CMDNAME = "command";
	public static final int CMD_ADD = 1;
	public static final int CMD_RESUME = 2;
	public static final int CMD_PAUSE = 3;
	public static final int CMD_DEL = 4;
	
	public static final String CMD_TRANSFER_IDS = "cmd_transfer_ids";
	
	static final String TAG = TransferService.class.getSimpleName();
	
	/**
	 * Both pools use this count, so with 1 thread at most one upload and one download run at a
	 * time and later tasks wait in the pool's queue.
	 */
	private static final int NUM_UPLOAD_THREADS = 1;
	
	public static final String ACTION_UPLOAD_PROGRESS = "android.intent.action.UPLOAD_PROGRESS";
	
	public static final String ACTION_DOWNLOAD_PROGRESS = "android.intent.action.DOWNLOAD_PROGRESS";
	
	private TransferManager mTransferManager;
	
	/**
	 * Only ids in this map are affected by resume, pause and delete commands. Other ids are
	 * ignored. The startup reload thread adds to it while commands use it on the main thread.
	 */
	private Map<Long, TransferInfo> transferTaskMap = new ConcurrentHashMap<Long, TransferInfo>();
	
	/**
	 * Static, so every instance of the service shares these pools.
	 */
	private static final ExecutorService uploadPool = Executors.newFixedThreadPool(NUM_UPLOAD_THREADS);
	
	private static final ExecutorService downloadPool = Executors.newFixedThreadPool(NUM_UPLOAD_THREADS);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mTransferManager = new TransferManager(this);
		
		QueryTransferTask transferTask = new QueryTransferTask(this, mTransferManager);
		transferTask.start();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing command extra yields -1, which falls to the default branch and does
			// nothing.
			int cmd = intent.getIntExtra(CMDNAME, -1);
			long[] ids = null;
			switch (cmd) {
			case CMD_ADD:
				ids = intent.getLongArrayExtra(CMD_TRANSFER_IDS);
				addTransferTask(ids);
				break;
			case CMD_RESUME:
				ids = intent.getLongArrayExtra(CMD_TRANSFER_IDS);
				resumeTransfer(ids);
				break;
			case CMD_PAUSE:
				ids = intent.getLongArrayExtra(CMD_TRANSFER_IDS);
				pauseTransferTask(ids);
				break;
			case CMD_DEL:
				ids = intent.getLongArrayExtra(CMD_TRANSFER_IDS);
				removeTransferTask(ids);
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy...");
		super.onDestroy();
		// Only running entries are switched to paused, and only in memory; the database rows are
		// not updated here.
		cancelAllTask();
	}
	
	private void cancelAllTask() {
		for (Map.Entry<Long, TransferInfo> transferTask : transferTaskMap.entrySet()) {
			TransferInfo info = transferTask.getValue();
			if (info.mTaskState == TransferInfo.TASK_CONTROL_RUN) {
				info.mTaskState = TransferInfo.TASK_CONTROL_PAUSE;
			}
		}
	}
	

	/**
	 * Background thread that re-adds the unfinished tasks on start.
	 *
	 */
	private class QueryTransferTask extends Thread {
		
		private TransferManager transferManager;
		
		private TransferService transferService;
		
		public QueryTransferTask(TransferService transferService,TransferManager transferManager) {
			this.transferService = transferService;
			this.transferManager = transferManager;
		}
		
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Any failure ends the reload pass silently, and tasks queued before it stay queued.
			try {
				executeAddTask();
			} catch (Throwable e) {
			}
		}
		
		
		public void executeAddTask() throws Throwable {
			// This returns every row whose completed_status is not 200, uploads and downloads
			// alike, including rows marked for deletion, which the next line filters out.
			List<TransferInfo> queryTransferTask = transferManager.queryTransferTask();
			for (TransferInfo info : queryTransferTask) {
				if (info.hasDeleted()) {
					transferManager.removeTransfer(info.mId);
				} else {
					transferService.addTransferTask(info);
				}
			}
		}
	}
	
	/**
	 * Execute add transfer task.
	 * @param transferIds
	 */
	private void addTransferTask(long[] transferIds) {
		if (transferIds != null) {
			List<TransferInfo> queryTransferTask = mTransferManager.query(transferIds);
			for (TransferInfo info : queryTransferTask) {
				addTransferTask(info);
			}
		}
	}
	
	/**
	 * Synchronized so the reload thread and a CMD_ADD on the main thread cannot both pass the
	 * containsKey check for the same id and queue it twice.
	 */
	public synchronized void addTransferTask(TransferInfo info) {
		// The startup pass and CMD_ADD both bring a task added while the service was down.
		if (transferTaskMap.containsKey(info.mId)) {
			return;
		}
		transferTaskMap.put(info.mId, info);
		if (info.hasUpload()) {
			uploadPool.execute(new UploadThreadTask(this, mTransferManager, info));
		} else {
			downloadPool.execute(new DownloadThreadTask(this, mTransferManager, info));
		}
	}
	
	/**
	 * Execute resume transfer task.
	 * @param transferIds
	 */
	public void resumeTransfer(long[] transferIds) {
		if (transferIds != null) {
			for (long _id : transferIds) {
				TransferInfo info = transferTaskMap.get(_id);
				if (info != null) {
					info.mTaskState = TransferInfo.TASK_CONTROL_RUN;
					// Setting the state alone does not restart work; a new thread task is queued
					// only when isReadyToStart holds. Ids not in the map are skipped.
					if (info.isReadyToStart()) {
						if (info.hasUpload()) {
							uploadPool.execute(new UploadThreadTask(this, mTransferManager, info));
						} else {
							downloadPool.execute(new DownloadThreadTask(this, mTransferManager, info));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Execute pause transfer task.
	 * @param transferIds
	 */
	public void pauseTransferTask(long[] transferIds) {
		if (transferIds != null) {
			for (long _id : transferIds) {
				TransferInfo info = transferTaskMap.get(_id);
				if (info != null) {
					// The running task is not interrupted here; only the shared TransferInfo
					// changes. TransferManager.pauseTransfer has already written the paused state
					// to the row.
					info.mTaskState = TransferInfo.TASK_CONTROL_PAUSE;
				}
			}
		}
	}
	
	/**
	 * Execute remove transfer task.
	 * @param transferIds
	 */
	public void removeTransferTask(long[] transferIds) {
		if (transferIds != null) {
			for (long _id : transferIds) {
				TransferInfo info = transferTaskMap.get(_id);
				if (info != null) {
					// The state is set on the shared TransferInfo before the entry leaves the map,
					// and then the row is deleted, so a later CMD_ADD for this id finds no row to
					// queue.
					info.mTaskState = TransferInfo.TASK_CONTROL_DELETE;
					transferTaskMap.remove(_id);
					mTransferManager.removeTransfer(_id);
				}
			}
		}
	}
}

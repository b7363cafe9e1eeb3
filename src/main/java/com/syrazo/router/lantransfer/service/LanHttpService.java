/*
 * Background service that owns the LAN transfer machinery. On creation it opens the database
 * helper, starts a LanTransferServer through ServerRunner and creates a SendLanQueue, and both
 * share the one helper. Other code calls the static helpers, which first write rows to the
 * database and then start this service with an intent. The intent carries a command code under
 * CMDNAME and record ids under CMD_IDS. onStartCommand hands these ids to the queue or the server,
 * so each command acts on rows that already exist.
 */
package com.syrazo.router.lantransfer.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.fi.iki.elonen.ServerRunner;
import android.izy.preference.PreferencesUtils;
import android.os.IBinder;
import android.util.Log;

import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.files.FileItemForOperation;

import java.util.List;

public class LanHttpService extends Service {

	private static final String TAG = LanHttpService.class.getSimpleName();
	public static final String ACTION_SEND_PROGRESS = "com.syrazo.router.lantransfer.service.SEND_PROGRESS";
	public static final String ACTION_NO_CONNECT_DIVICE = "com.syrazo.router.lantransfer.service.ACTION_NO_CONNECT_DIVICE";
	public static final String ACTION_RECV_PROGRESS = "com.syrazo.router.lantransfer.service.RECV_PROGRESS";
	public static final String EXTRA_TRANSFER_ID = "extra_transfer_id";
	public static final String EXTRA_TRANSFER_STATUS = "extra_transfer_status";
	public static final String EXTRA_CURRENT_BYTES = "extra_current_bytes";

	public static final String SERVICECMD = "com.syrazo.router.lantransfer.lanhttpservice";

	/**
	 * Intent extra holding one of the CMD_* codes; a missing extra reads as -1 and is ignored.
	 */
	public static final String CMDNAME = "command";

	/**
	 * Intent extra holding the target record ids as a long array.
	 */
	public static final String CMD_IDS = "cmd_ids";

	public static final int CMD_ADD = 1;

	public static final int CMD_RESUME = 2;
	public static final int CMD_PAUSE = 3;
	public static final int CMD_DEL = 4;

	private LanTransferServer fileServer;
	private SendLanQueue sendLanQueue;

	private LanTransferDbHelper dbHelper;
	private static Context ctx;

	public enum LanHttpState {
		Send, Recv
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started and stopped, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new LanTransferDbHelper(this);
		fileServer = new LanTransferServer(this, dbHelper, this);
		// The server starts listening as soon as the service is created, before any command
		// arrives.
		ServerRunner.start(fileServer);
		sendLanQueue = new SendLanQueue(this, dbHelper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can pass a null intent when it restarts the service; then nothing is
		// dispatched.
		if (intent != null) {
			int cmd = intent.getIntExtra(CMDNAME, -1);
			switch (cmd) {
			case CMD_ADD:
				addTransferTask(intent.getLongArrayExtra(CMD_IDS));
				break;
			case CMD_RESUME:
				resumeTransfer(intent.getLongArrayExtra(CMD_IDS));
				break;
			case CMD_PAUSE:
				pauseTransferTask(intent.getLongArrayExtra(CMD_IDS));
				break;

			case CMD_DEL:
				removeTransferTask(intent.getLongArrayExtra(CMD_IDS));
				break;

			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void addTransferTask(long[] ids) {
		sendLanQueue.addTransferTask(ids);
	}

	private void resumeTransfer(long[] ids) {
	}

	private void pauseTransferTask(long[] ids) {

	}

	private void removeTransferTask(long[] ids) {

		// Both the send queue and the server get every id, so a record is cancelled whichever
		// direction it belongs to.
		sendLanQueue.removeTransferTask(ids);
		fileServer.removeTransferTask(ids);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("httpService", "onDestroy");
		fileServer.shutdown();
		sendLanQueue.shutdown();
	}

	/**
	 * Send maps to the send queue; every other state, that is Recv, maps to the server.
	 */
	public TaskQueue creator(LanHttpState state) {
		switch (state) {
		case Send:
			return sendLanQueue;
		default:
			return fileServer;
		}
	}

	public static void sendFileTask(Context context, List<FileItemForOperation> selectedItems, String ssid,
									String recvIp, int recvPort, String recvPhoneType, String recvHostName) {
		// With the "isFindDev" preference false, no rows are inserted and only the no-connect
		// broadcast is sent.
		boolean isDiscovery = PreferencesUtils.getBoolean("isFindDev",false);
		if(isDiscovery){
			// One slot per selected item, filled in selection order with the new row ids.
			long[] cmdIds = new long[selectedItems.size()];
			int i = 0;
			for (FileItemForOperation itemOperation : selectedItems) {
				FileItem item = itemOperation.getFileItem();
				ContentValues cv = new ContentValues();
				cv.put(LanFileInfo.URI, item.getFilePath());
				cv.put(LanFileInfo.FILE_NAME, item.getFileName());
				cv.put(LanFileInfo.TOTAL_BYTES, item.getFileSize());
				// Each new row starts at 0 bytes, CONTROL_RUN and STATUS_PENDING, stamped with the
				// current time.
				cv.put(LanFileInfo.CURRENT_BYTES, 0);
				cv.put(LanFileInfo.TASK_CONTROL, LanFileInfo.CONTROL_RUN);
				cv.put(LanFileInfo.TASK_MODE, LanFileInfo.MODE_SEND);
				cv.put(LanFileInfo.COMPLETED_STATUS, LanFileInfo.STATUS_PENDING);
				cv.put(LanFileInfo.LAST_MODIFICATION, System.currentTimeMillis());
				cv.put(LanFileInfo.ISDIRECTORY, false);

				cv.put(LanFileInfo.TASK_TYPE, LanFileInfo.TYPE_MAIN);
				cv.put(LanFileInfo.SSID, ssid);
				cv.put(LanFileInfo.IP, recvIp);
				cv.put(LanFileInfo.PORT, recvPort);
				cv.put(LanFileInfo.PHONE_TYPE, recvPhoneType);
				cv.put(LanFileInfo.HOST_NAME, recvHostName);
				LanTransferDbHelper dbHelper = new LanTransferDbHelper(context);
				long lanId = dbHelper.insert(cv);
				cmdIds[i++] = lanId;
			}
			// The service then receives CMD_ADD, and addTransferTask passes these ids to
			// SendLanQueue.
			Intent intent = new Intent(context, LanHttpService.class);
			intent.putExtra(CMDNAME, CMD_ADD);
			intent.putExtra(CMD_IDS, cmdIds);
			context.startService(intent);
		}else {
			Intent DiviceNoConnect = new Intent(ACTION_NO_CONNECT_DIVICE);
			context.sendBroadcast(DiviceNoConnect);
		}
	}

	/**
	 * Collects the record ids in list order and calls the varargs overload.
	 */
	public static void removeTransfer(Context context, List<LanFileInfo> infos) {
		long[] ids = new long[infos.size()];
		int i = 0;
		for (LanFileInfo info : infos) {
			ids[i++] = info.mId;
		}
		removeTransfer(context, ids);
	}

	/**
	 * Marks the rows CONTROL_DELETE in the database before sending CMD_DEL, so the service acts on
	 * rows already flagged.
	 */
	public static void removeTransfer(Context context, long... ids) {
		LanTransferDbHelper dbHelper = new LanTransferDbHelper(context);
		ContentValues values = new ContentValues();
		values.put(LanFileInfo.TASK_CONTROL, LanFileInfo.CONTROL_DELETE);
		try {
			dbHelper.update(values, ids);
		} catch(Exception e){
			// fall back to updating the rows one at a time
			try {
				Log.i("delete","MuchFile...");
				deleteBigMountFile(dbHelper,values,ids);
			} catch( Exception e2){

			}
		}
		// The command is sent even when both updates threw, because the second exception is
		// swallowed.
		Intent intent = new Intent(context, LanHttpService.class);
		intent.putExtra(CMDNAME, CMD_DEL);
		intent.putExtra(CMD_IDS, ids);
		context.startService(intent);
	}

	public static void deleteBigMountFile(LanTransferDbHelper dbHelper,ContentValues values,long[] ids){
		Log.i("delete","deleteBigMountFile...");
		// Updates each id separately, so a failure leaves the earlier ids already updated.
		for(int i = 0;i < ids.length;i++){
			dbHelper.update(values,ids[i]);
		}
	}

	public static void startService(Context context) {
		// Calling this while the service runs delivers an intent with no CMDNAME, and
		// onStartCommand ignores it.
		ctx = context;
		Intent intent = new Intent(context, LanHttpService.class);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		// Stopping the service runs onDestroy, which shuts down the server and then the send
		// queue.
		Intent intent = new Intent(context, LanHttpService.class);
		context.stopService(intent);
	}

}

/*
 * Runs an HTTP server on port 12345 that receives files sent by other devices on the LAN. A POST
 * is turned into a LanFileInfo, saved in the database as a pending receive task, and then received
 * from the request body by a ReceiveLanThread on the request's own thread. A HEAD request whose
 * actiontype header is stopServer makes the server broadcast DisconnectBroadCast. mTaskMap holds
 * the tasks being received so removeTransferTask can flag them; finish removes each task when its
 * thread ends.
 */
package com.syrazo.router.lantransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.fi.iki.elonen.NanoHTTPD;
import android.fi.iki.elonen.ServerRunner;
import android.fi.iki.elonen.SimpleHttpServlet;
import android.izy.os.EnvironmentUtils;
import android.util.Log;

import com.syrazo.router.application.RouterApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 局域网传输-http服务器
 */
public class LanTransferServer extends SimpleHttpServlet implements TaskQueue{
	public final static int DEFAULT_PORT = 12345;
	static final String TAG = LanTransferServer.class.getSimpleName();
	private Context ctx=null;
	private LanHttpService mService;
	private LanTransferDbHelper dbHelper;
	public static final String DisconnectBroadCast = "com.syrazo.LanTransferServer.Disconnect";
	public static final String DisconnectBroadCastOthe = "com.syrazo.delete.Disconnect";
	private HashMap<Long, LanFileInfo> mTaskMap = new HashMap<Long, LanFileInfo>();
	private static ExecutorService mDownloadPool;
	
	public LanTransferServer(LanHttpService service,LanTransferDbHelper dbHelper,Context con) {
		super(DEFAULT_PORT);
		mService = service;
		this.dbHelper = dbHelper;
		this.ctx=con;
		mDownloadPool = Executors.newFixedThreadPool(1);
	}

	@Override
	protected void doHead(NanoHTTPD.IHTTPSession session, NanoHTTPD.Response response)
			throws Exception {
		super.doHead(session, response);
		Map<String, String> parms = session.getHeaders();
		Iterator<String> iterator = parms.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Log.i("doHead", key+":"+parms.get(key));
		}
		String actionType=parms.get("actiontype");
		/*A手机head参数中携带actiontype，然后发送一个广播*/
		if("stopServer".equals(actionType)){
			Intent action=new Intent(DisconnectBroadCast);
			ctx.sendBroadcast(action);
		}
		
	}

	@Override
	protected void doPost(NanoHTTPD.IHTTPSession session, NanoHTTPD.Response response)
			throws Exception {
		Log.i("doHead", "doPost....");
		super.doPost(session, response);
		Log.i("doHead", "doPost....");
		response.setMimeType("text/json");
	    response.setData(null);
		// Supplies the file name, size, sender IP, phone type and user name used below; the
		// request body is still unread until the receive thread consumes it.
		LanFileInfo fileInfo = LanFileInfo.newLanFileInfo(session);

		ContentValues cv = new ContentValues();
		// Every received file goes into the application download directory; the receive thread may
		// rename it to avoid a clash with an existing file.
		cv.put(LanFileInfo.URI, RouterApplication.DOWNLOAD_PATH.getPath());
		cv.put(LanFileInfo.FILE_NAME, fileInfo.mFileName);
		cv.put(LanFileInfo.TOTAL_BYTES, fileInfo.mTotalBytes);
		cv.put(LanFileInfo.CURRENT_BYTES, 0);

		cv.put(LanFileInfo.TASK_CONTROL, LanFileInfo.CONTROL_RUN);
		cv.put(LanFileInfo.TASK_MODE, LanFileInfo.MODE_RECV);
		cv.put(LanFileInfo.COMPLETED_STATUS,
				LanFileInfo.STATUS_PENDING);
		cv.put(LanFileInfo.LAST_MODIFICATION, System.currentTimeMillis());
		cv.put(LanFileInfo.ISDIRECTORY, false);
		cv.put(LanFileInfo.TASK_TYPE, LanFileInfo.TYPE_MAIN);
		cv.put(LanFileInfo.SSID, EnvironmentUtils.getWifiSSID(mService));
		cv.put(LanFileInfo.IP, fileInfo.mIP);
		cv.put(LanFileInfo.PORT, DEFAULT_PORT);
		cv.put(LanFileInfo.PHONE_TYPE, fileInfo.phoneType);
		// The sender's name arrives URL-encoded, so it is decoded as UTF-8 and trimmed before it
		// is stored.
		String strUTF8=URLDecoder.decode(fileInfo.userName,"UTF-8");
		String newStr=strUTF8.trim();
		cv.put(LanFileInfo.HOST_NAME, newStr);
		
		// The generated row id links the in-memory task, the progress broadcasts and any later
		// removal.
		fileInfo.mId = dbHelper.insert(cv);
		
		addTransferTask(fileInfo.mId,session.getInputStream());
	}
	
	private void addTransferTask(long _id,InputStream inputStream)throws Exception{
		// Read back from the database so the task carries the stored values, such as the URI and
		// the pending status.
		LanFileInfo info = dbHelper.getTask(_id);
		mTaskMap.put(info.mId, info);
		final LanThread thread;
		thread = new ReceiveLanThread(mService,dbHelper,info,inputStream);
	    thread.setRequestQueue(this);
	    // run() is called directly rather than start(), so the whole file is received on the HTTP
	    // request thread and the POST returns only after the transfer ends.
	    thread.run();
	    //结果
	    if(LanFileInfo.isStatusError(info.mCompletedStatus)){
	    	throw new IOException("接收文件出错 mCompletedStatus: "+info.mCompletedStatus);
	    }
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void addTransferTask(long... ids) {
		Log.i(TAG, "addTransferTask: ids = "+ids);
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
					// Setting CONTROL_DELETE on the shared info makes the receive loop's
					// checkPausedOrCanceled stop the transfer after its next chunk; the row is
					// deleted right away.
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
		ServerRunner.stop(this);
		// Stops the HTTP server first, then the executor.
		mDownloadPool.shutdownNow();
		mDownloadPool = null;
	}
	
}

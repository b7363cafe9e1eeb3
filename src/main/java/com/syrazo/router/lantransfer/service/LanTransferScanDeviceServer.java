/*
 * Runs a small HTTP endpoint on port 20000 that other devices probe with HEAD requests to find
 * this phone. It answers with the device model and an Android type header. The static isClose flag
 * makes HEAD requests fail while it is set, and start() clears it. The only TaskQueue method with
 * a body is shutdown, which stops the server through ServerRunner.
 */
package com.syrazo.router.lantransfer.service;

import android.fi.iki.elonen.NanoHTTPD;
import android.fi.iki.elonen.ServerRunner;
import android.fi.iki.elonen.SimpleHttpServlet;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class LanTransferScanDeviceServer extends SimpleHttpServlet implements TaskQueue{
	static final String TAG = LanTransferScanDeviceServer.class.getSimpleName();
	public final static int DEFAULT_PORT = 20000;
	public static boolean isClose=false;
	
	public LanTransferScanDeviceServer() {
		super(DEFAULT_PORT);
	}
	
	@Override
	protected void doHead(NanoHTTPD.IHTTPSession session, NanoHTTPD.Response response) throws Exception{
		Log.i("doHead", "exit: "+isClose);
		// isClose is static, so it affects every instance; while it is true, a HEAD request throws
		// before any header is added.
		if(isClose)throw new Exception();
		super.doHead(session, response);
		session.getHeaders();
		response.addHeader("device", Build.MODEL);
		response.addHeader("deviceType", "Android");
	}
	
	@Override
	protected void doPost(NanoHTTPD.IHTTPSession session, NanoHTTPD.Response response) throws Exception{
		super.doPost(session, response);
	}
	@Override
	public void stop() {
		super.stop();
		
	}
	
	@Override
	public void addTransferTask(long... ids) {
		
	}

	@Override
	public void resumeTransfer(long... ids) {
	}

	@Override
	public void pauseTransferTask(long... ids) {
	}

	@Override
	public void removeTransferTask(long... ids) {
	}

	@Override
	public void finish(LanFileInfo info) {
	}
	@Override
	public void shutdown() {
		ServerRunner.stop(this);
	}
	@Override
	public void start()
			throws IOException {
		super.start();
		isClose=false;
	}
	
	
}

/*
 * Keeps a FileHttpServer running for the service's lifetime: onCreate binds it to the phone's
 * Wi-Fi address on a free port, and onDestroy stops it. Callers start and stop the service through
 * the two static helpers, and links to files then come from FileHttpServer.createURL.
 */
package com.syrazo.router.ui.file.playfile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.syrazo.router.ui.file.playfile.util.FileHttpServer;

import java.io.IOException;
import java.util.Locale;

/** Runs the FileHttpServer while a player may hand phone files to a renderer. */
public class FileHttpService extends Service {

	private static final String TAG = "FileHttpService";

	private FileHttpServer mServer;

	public static void startService(Context context) {
		context.startService(new Intent(context, FileHttpService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, FileHttpService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Port 0 lets the system pick a free port, which the server records once started; if start
		// fails, the error is only logged and the service keeps running.
		mServer = new FileHttpServer(wifiAddress(), 0);
		try {
			mServer.start();
		} catch (IOException e) {
			Log.e(TAG, "file server not started", e);
		}
	}

	/** The phone's address on the Wi-Fi, where renderers reach it; loopback without Wi-Fi. */
	private String wifiAddress() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return "127.0.0.1";
		}
		return String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff,
				(ip >> 24) & 0xff);
	}

	@Override
	public void onDestroy() {
		mServer.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

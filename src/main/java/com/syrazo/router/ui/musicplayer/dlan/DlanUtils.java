/*
 * Starts and binds BrowserUpnpService for each Context, recording the connection in a static map
 * so unbindFromService can find it later. When the last recorded Context unbinds, the service is
 * stopped. Each bind must be paired with an unbind on the same Context.
 */
package com.syrazo.router.ui.musicplayer.dlan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.logging.Logger;

public class DlanUtils {
	public static final Logger LOGGER = Logger
			.getLogger(DlanUtils.class.getSimpleName());
	private static final String TAG = "DlanUtils";
	/**
	 * Keyed by Context. Binding the same Context twice replaces the earlier connection, and only
	 * the later one is unbound.
	 */
	private static final HashMap<Context, ServiceConnection> sConnectionMap = new HashMap<Context, ServiceConnection>();
	
	/**
	 * Binds with a connection that does nothing, as bindService takes no null connection.
	 */
	public static void bindToService(Activity activity) {
		bindToService(activity, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
	}

	public static void bindToService(Context context,
			ServiceConnection callback) {
		// Started explicitly because bindService below uses flags 0, without BIND_AUTO_CREATE, so
		// the bind depends on the service already existing.
		context.startService(new Intent(context, BrowserUpnpService.class));
		if (context.bindService((new Intent()).setClass(context,
				BrowserUpnpService.class), callback, 0)) {
			// Only successful bindings are recorded, so a failed bind needs no unbind.
			sConnectionMap.put(context, callback);
		} else
			Log.e(TAG,
					"Failed to bind to service");
	}

	public static void unbindFromService(Context context) {
		ServiceConnection sc = sConnectionMap
				.remove(context);
		if (sc == null) {
			Log.e(TAG,
					"Trying to unbind for unknown Context");
			return;
		}
		context.unbindService(sc);
		// The service is stopped only once no recorded Context remains.
		if (sConnectionMap.isEmpty()) {
			context.stopService(new Intent(context, BrowserUpnpService.class));

		}
	}

}

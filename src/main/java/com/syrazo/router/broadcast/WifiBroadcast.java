/*
 * Reports Wi-Fi connectivity to one optional listener on each connectivity broadcast. It asks
 * ConnectivityManager for the Wi-Fi network's state and maps CONNECTED to wifi and every other
 * state to disconnect. With no listener set, the broadcast is read but nothing is reported.
 */
package com.syrazo.router.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiBroadcast extends BroadcastReceiver {
	private WifiConnectionListener listener;
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiNetInfo.getState();
		// Connecting, suspended or unknown states also fall to the disconnect branch.
		if (NetworkInfo.State.CONNECTED == wifiState) {// 网络状态已连接
			if (listener != null) {
				listener.wifiConnectionStatus(NetWorkStatus.wifi);
			}
		} else {// 网络断开
			if (listener != null) {
				listener.wifiConnectionStatus(NetWorkStatus.disconnect);
			}
		}
	}

	public WifiConnectionListener getListener() {
		return listener;
	}

	public void setListener(WifiConnectionListener listener) {
		this.listener = listener;
	}

	public enum NetWorkStatus {
		wifi, disconnect,
	}

	public  interface WifiConnectionListener {
		public void wifiConnectionStatus(NetWorkStatus status);
	}
}

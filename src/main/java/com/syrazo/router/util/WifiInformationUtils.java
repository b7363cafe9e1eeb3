/*
 * Asks the connectivity service for the Wi-Fi network's info and reports whether it is connected.
 * It answers false when either the service or the info is missing.
 */
package com.syrazo.router.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's Wi-Fi state.
 */
public class WifiInformationUtils {

	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}
}

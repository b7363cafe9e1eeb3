/*
 * Wraps WifiManager for scanning, classifying and joining networks, and runs the router status
 * check as an AsyncTask. The task reads the router through RouterApplication and reduces the
 * result to a ReturnRouterData. GetCloundUSBTask is an inner class, so it is created from a
 * WifiAdmin instance and uses that instance's context. Its callback fires on the main thread after
 * the background read finishes.
 */
package com.syrazo.router.engine;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.util.ReturnRouterData;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi networks (scan, security, connect) and the router's state for the screens that need its
 * USB disk.
 */
public class WifiAdmin {

	public static final int SECURITY_NONE = 1;
	public static final int SECURITY_WEP = 2;
	public static final int SECURITY_PSK = 3;

	private final Context context;
	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		this.context = context;
		// Taking the application context means the manager does not hold on to an activity.
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Starts a scan and returns the networks found so far. */
	public List<ScanResult> startScan() {
		// The scan completes asynchronously, so the results read right after it are those the
		// system already holds.
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		// Never returns null, so callers can iterate the result directly.
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	/** 1 open, 2 WEP, 3 WPA/WPA2. */
	public int getSecurity(ScanResult result) {
		String caps = result.capabilities == null ? "" : result.capabilities;
		// WEP is tested first. For example, [WPA2-PSK-CCMP][ESS] contains PSK and gives 3, EAP
		// networks also give 3, and [ESS] alone gives 1.
		if (caps.contains("WEP")) {
			return SECURITY_WEP;
		} else if (caps.contains("PSK") || caps.contains("EAP")) {
			return SECURITY_PSK;
		}
		return SECURITY_NONE;
	}

	public WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/** Adds the network (type as getSecurity gives it) and switches to it. */
	public boolean Connect(String ssid, String password, int type) {
		if (!wifiManager.isWifiEnabled()) {
			// Enabling is only requested, not waited for; addNetwork below runs straight after it.
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and ASCII keys wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		if (type == SECURITY_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// Shared-key WEP, using the password as key slot 0.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == SECURITY_PSK) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int netId = wifiManager.addNetwork(config);
		// addNetwork returns -1 on failure. enableNetwork with true disables the other saved
		// networks, so the phone switches to this one.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	public interface GetCloundUSBCallBack {
		void getCloundUSBInfo(ReturnRouterData returnRouterData);
	}

	/**
	 * Reads the router's configuration in the background and reports, on the main thread, whether
	 * the router is connected, its configuration was read and its USB disk is mounted.
	 */
	public class GetCloundUSBTask extends AsyncTask<Void, Void, ReturnRouterData> {

		private final GetCloundUSBCallBack callBack;

		public GetCloundUSBTask(GetCloundUSBCallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		protected ReturnRouterData doInBackground(Void... params) {
			// Blocking read of the Wi-Fi state and the router configuration, which is why it runs
			// in doInBackground.
			RouterInfo info = ((RouterApplication) context.getApplicationContext()).readRouterInfo();
			GetSysInfo sysInfo = info.getGetSysInfo();
			if (sysInfo == null) {
				// Configuration not read: marked as unread and unmounted, with an empty URL and
				// zero free space.
				return new ReturnRouterData(info.isWifiConnected(), false, false, null, "", 0);
			}
			// The free size passes through in KB, as Section stores it.
			return new ReturnRouterData(info.isWifiConnected(), true, sysInfo.isDiskMount(), sysInfo,
					sysInfo.getWebdavSectionFirstUrl(), sysInfo.getFirstSectionFreeSize());
		}

		@Override
		protected void onPostExecute(ReturnRouterData result) {
			callBack.getCloundUSBInfo(result);
		}
	}
}

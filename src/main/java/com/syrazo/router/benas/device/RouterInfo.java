/*
 * Pairs the Wi-Fi state with the parsed router configuration, using a null configuration as the
 * sign that reading it failed.
 */
package com.syrazo.router.benas.device;

import java.io.Serializable;

/**
 * The phone's view of the router at the last read: whether Wi-Fi was up, whether the router's
 * configuration could be read, and the configuration itself (null when it could not).
 */
public class RouterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean wifiConnected;
	private final GetSysInfo getSysInfo;

	public RouterInfo(boolean wifiConnected, GetSysInfo getSysInfo) {
		this.wifiConnected = wifiConnected;
		this.getSysInfo = getSysInfo;
	}

	public boolean isWifiConnected() {
		return wifiConnected;
	}

	public boolean isReadConfigError() {
		return getSysInfo == null;
	}

	public GetSysInfo getGetSysInfo() {
		return getSysInfo;
	}

	public String getSsid() {
		// Null both when the configuration could not be read and when the router sent no ssid.
		return getSysInfo == null ? null : getSysInfo.getSsid();
	}
}

/*
 * Pair of a hotspot client's IP address and whether it answered a reachability probe, built by
 * WifiApManager and fixed once constructed.
 */
package com.syrazo.router.lantransfer.hottranslate;

/**
 * A device listed in this phone's ARP table while it runs a Wi-Fi hotspot.
 */
public class ClientScanResult {

	private final String ipAddr;
	private final boolean isReachable;

	public ClientScanResult(String ipAddr, boolean isReachable) {
		this.ipAddr = ipAddr;
		this.isReachable = isReachable;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public boolean isReachable() {
		return isReachable;
	}
}

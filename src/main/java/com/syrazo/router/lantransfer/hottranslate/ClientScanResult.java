package com.syrazo.router.lantransfer.hottranslate;

/**
 * A device listed in this phone's ARP table while it runs a Wi-Fi hotspot.
 */
public class ClientScanResult {

	private final String ipAddr;
	private final String hwAddr;
	private final String device;
	private final boolean isReachable;

	public ClientScanResult(String ipAddr, String hwAddr, String device, boolean isReachable) {
		this.ipAddr = ipAddr;
		this.hwAddr = hwAddr;
		this.device = device;
		this.isReachable = isReachable;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public String getHwAddr() {
		return hwAddr;
	}

	public String getDevice() {
		return device;
	}

	public boolean isReachable() {
		return isReachable;
	}
}

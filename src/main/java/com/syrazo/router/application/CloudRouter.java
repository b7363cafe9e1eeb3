/*
 * Builds the router's URLs from one base read through HostSetting, so changing that setting moves
 * the dev.cgi requests and the management page together.
 */
package com.syrazo.router.application;

import com.syrazo.router.ui.HostSetting;

/**
 * The router's address. The code names the router as http://192.168.168.1; like every fixed host
 * it is read through HostSetting, i.e. the preference "host:192.168.168.1" (scheme, host and
 * port), which the start and the tests point at the local stand-in, e.g. "http://127.0.0.1:8080".
 */
public class CloudRouter {

	/** The preference that holds the router's address. */
	public static final String KEY_ROUTER_HOST = "host:192.168.168.1";

	/** Scheme, host and port of the router, without a closing slash. */
	public static String getRouterURL() {
		return HostSetting.url("http://192.168.168.1");
	}

	/** A request to the router's cgi-bin/dev.cgi. */
	public static String getDevCgiURL(String actName, String reqName) {
		// actName and reqName are appended unescaped and must already be URL-safe, as "system" and
		// "getSysInfo" are in RouterApplication.
		return getRouterURL() + "/cgi-bin/dev.cgi?actName=" + actName + "&reqName=" + reqName;
	}

	/** The router's own management page. */
	public static String getWifiManagerURL() {
		return getRouterURL() + "/";
	}
}

/*
 * url looks up a preference to decide the scheme and host of an absolute URL and leaves the path
 * and query as they are.
 */
package com.syrazo.router.ui;

import android.izy.preference.PreferencesUtils;

/**
 * Each fixed host the code names is read through one preference, "host:" plus the host name,
 * whose default is the code's own scheme and host. The start and the tests point it at a local
 * stand-in, for example "host:cloud.router-vendor.example" = "http://127.0.0.1:8080".
 */
public final class HostSetting {

	private HostSetting() {
	}

	public static String url(String url) {
		int start = url.indexOf("://") + 3;
		int end = url.indexOf('/', start);
		if (end < 0) {
			end = url.length();
		}
		String base = url.substring(0, end);
		return PreferencesUtils.getString("host:" + url.substring(start, end), base) + url.substring(end);
	}
}

/*
 * Holds the box's video API base and rewrites catalogue URLs, so that the scheme, host and port of
 * both catalogue hosts can be swapped through one preference.
 */
package com.bratenor.zhuiju.commonutil;

import android.izy.preference.PreferencesUtils;

/**
 * Addresses of the box and of the catalogue servlet.
 */
public class Constants {
	/** The box's video API base: the router (CloudRouter.getRouterURL), set by MyDataCenter.initApp. */
	public static String curDeviceAddress = "http://192.168.168.1";

	/**
	 * The one setting for both catalogue hosts the code names (203.0.113.10:8080 and
	 * 203.0.113.26:8080): scheme, host and port, for example "http://127.0.0.1:8080". Unset, each
	 * URL keeps the code's own host.
	 */
	public static final String KEY_CATALOGUE_HOST = "host:catalogue";

	public static String catalogueUrl(String codeUrl) {
		int end = codeUrl.indexOf('/', codeUrl.indexOf("://") + 3);
		return PreferencesUtils.getString(KEY_CATALOGUE_HOST, codeUrl.substring(0, end)) + codeUrl.substring(end);
	}
}

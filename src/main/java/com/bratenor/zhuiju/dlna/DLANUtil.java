/*
 * Adds the phone's Settings.Secure ANDROID_ID as the deviceid query parameter of a request to the
 * box's video API.
 */
package com.bratenor.zhuiju.dlna;

import android.app.Application;
import android.provider.Settings;

import com.lidroid.xutils.http.RequestParams;

/**
 * Identifies this phone to the box on every video API call.
 */
public class DLANUtil {
	public static void addDLANAuth(Application application, RequestParams params) {
		params.addQueryStringParameter("deviceid", Settings.Secure.getString(
				application.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}

/*
 * Reads and writes the login token in the module's private preferences file, which is looked up
 * through the application that MyDataCenter holds.
 */
package com.bratenor.zhuiju.commonutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratenor.zhuiju.MyDataCenter;

/**
 * The module's preferences.
 */
public class SpUtils {
	static final String NAME = "zhuiju";

	static SharedPreferences prefs() {
		return MyDataCenter.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getToken() {
		// Returns an empty string, not null, when no token has been stored.
		return prefs().getString("token", "");
	}

	public static void setToken(String token) {
		prefs().edit().putString("token", token).commit();
	}
}

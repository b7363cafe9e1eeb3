package android.izy.preference;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the application's default shared preferences.
 */
public class PreferencesUtils {

	private static SharedPreferences getPreferences() {
		Context context = ActivityThread.currentApplication();
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}

/*
 * Static helpers that start another screen from an activity or close that activity.
 */
package com.bratenor.zhuiju.commonutil;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {
	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}
}

// Stand-in for the JPush SDK's JPushInterface (not served by any registry): a plain push stand-in with
// no push server. It keeps the started/stopped state, and deliverNotification hands a pushed
// notification to the app as the SDK's NOTIFICATION_RECEIVED broadcast with the EXTRA_* extras.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

	private static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean initialized;
	private static boolean stopped = true;

	/**
	 * Only sets flags in this stub, unlike the JPush SDK, whose init starts its push service and
	 * registers the device with the push server.
	 */
	public static void init(Context context) {
		initialized = true;
		stopped = false;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	private static boolean isPushStopped(Context context) {
		return !initialized || stopped;
	}

	/**
	 * Delivers a pushed notification to the app's receivers, as the push service would; returns
	 * false, delivering nothing, while push is not started or is stopped. extra is the JSON the
	 * sender attached, or null.
	 */
	public static boolean deliverNotification(Context context, String title, String alert, String extra) {
		if (isPushStopped(context)) {
			return false;
		}
		Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, alert);
		if (extra != null) {
			intent.putExtra(EXTRA_EXTRA, extra);
		}
		context.sendBroadcast(intent);
		return true;
	}
}

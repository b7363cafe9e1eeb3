/*
 * Passes every received broadcast that carries extras to the application-wide MessageManager and
 * drops broadcasts without extras.
 */
package com.syrazo.router.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's notification broadcast (cn.jpush.android.intent.NOTIFICATION_RECEIVED,
 * see the manifest) and hands it to MessageManager, which stores it and tells the message centre
 * or the home screen's red dot.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() != null) {
			// Uses the application context so the manager does not keep a reference to the
			// receiver's short-lived context.
			MessageManager.getInstance(context.getApplicationContext()).addMessage(intent);
		}
	}
}

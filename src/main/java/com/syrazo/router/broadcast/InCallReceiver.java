/*
 * Receives phone-call broadcasts, reads the current call state from TelephonyManager and forwards
 * it to the listeners registered in the constructor. The static isIncomingCall flag is set on
 * ringing and cleared on idle or on an outgoing-call broadcast, and it gates every notification,
 * so listeners hear only about calls that rang first. The static incomingNumber keeps the ringing
 * number for the later offhook and idle notices, since both fields outlive any one receiver
 * instance.
 */
package com.syrazo.router.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.syrazo.router.broadcast.incall.InCallStateListener;
import com.syrazo.router.broadcast.incall.PlayerInCallStateListener;
import com.syrazo.router.broadcast.incall.VideoInCallStateListener;

import java.util.Vector;

public class InCallReceiver extends BroadcastReceiver {

	public static boolean isIncomingCall = false;
	private static String incomingNumber;
	private Vector<InCallStateListener> observers = new Vector<InCallStateListener>();

	public InCallReceiver() {
		super();
		addObserver(new PlayerInCallStateListener());
		addObserver(new VideoInCallStateListener());
	}

	/**
	 * Rejects null and ignores a listener already present by equals, so each one is notified at
	 * most once per state change.
	 */
	public synchronized void addObserver(InCallStateListener o) {
		if (o == null)
			throw new NullPointerException();
		if (!observers.contains(o)) {
			observers.addElement(o);
		}
	}

	public void notifyObservers(Context context, int state) {
		if (isIncomingCall) {
			InCallStateListener[] arrLocal;

			synchronized (this) {
				// The snapshot is copied under the lock, so listeners added during the callbacks
				// below do not affect this pass.
				arrLocal = observers.toArray(new InCallStateListener[0]);
			}

			// Walks the snapshot from last to first, so with the constructor's order the video
			// listener is told before the player listener.
			for (int i = arrLocal.length - 1; i >= 0; i--)
				arrLocal[i].onCallStateChanged(context,
						state, incomingNumber, isIncomingCall);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
			isIncomingCall = false;
		} else {
			TelephonyManager phoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (phoneManager.getCallState()) {
			// 1.空闲
			case TelephonyManager.CALL_STATE_IDLE: {
				// Notify before clearing the flag; in the reverse order the idle notice would be
				// lost, because notifyObservers does nothing while the flag is false.
				notifyObservers(context, TelephonyManager.CALL_STATE_IDLE);
				isIncomingCall = false;
			}
				break;
			case TelephonyManager.CALL_STATE_RINGING: {// 2.来电
				isIncomingCall = true;
				incomingNumber = intent.getStringExtra("incoming_number");
				notifyObservers(context, TelephonyManager.CALL_STATE_RINGING);
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {// 3.电话被接起来
				notifyObservers(context, TelephonyManager.CALL_STATE_OFFHOOK);
				break;
			}
			}
		}

	}
}

/*
 * Base for call-state listeners: onCallStateChanged turns a TelephonyManager state code into one
 * of three abstract hooks, passing the caller's number through unchanged.
 */
package com.syrazo.router.broadcast.incall;

import android.content.Context;
import android.telephony.TelephonyManager;

public abstract class InCallStateListener {


	public abstract void onCallStateRINGING(Context context, String incomingNumber);


	public abstract void onCallStateOFFHOOK(Context context,String incomingNumber);

	public abstract void onCallStateIDLE(Context context, String incomingNumber) ;

	/**
	 * Does nothing unless isIncomingCall is true; a state code other than the three constants is
	 * ignored as well.
	 */
	public void onCallStateChanged(Context context, int state,String incomingNumber, boolean isIncomingCall) {
			if (isIncomingCall) {//来电
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: {
					onCallStateIDLE(context,incomingNumber);
				}
					break;
				case TelephonyManager.CALL_STATE_RINGING: {// 2.来电
					onCallStateRINGING(context,incomingNumber);
					break;
				}
				case TelephonyManager.CALL_STATE_OFFHOOK: {// 3.电话被接起来
					onCallStateOFFHOOK(context,incomingNumber);
					break;
				}
				}
			}



	}
}

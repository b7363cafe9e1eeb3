/*
 * Call-state listener whose three hooks are empty, so ringing, answering and hanging up on an
 * incoming call trigger nothing here.
 */
package com.syrazo.router.broadcast.incall;

import android.content.Context;

public class VideoInCallStateListener extends InCallStateListener {


	@Override
	public void onCallStateRINGING(Context context, String incomingNumber) {
	}

	@Override
	public void onCallStateOFFHOOK(Context context, String incomingNumber) {

	}

	@Override
	public void onCallStateIDLE(Context context, String incomingNumber) {

	}

}

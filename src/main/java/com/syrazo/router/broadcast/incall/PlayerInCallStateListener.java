package com.syrazo.router.broadcast.incall;

import android.content.Context;

import com.syrazo.router.ui.musicplayer.constant.AppConstant;
import com.syrazo.router.ui.musicplayer.service.PlayServiceUtils;

public class PlayerInCallStateListener extends InCallStateListener {

	/**
	 * Static: Android makes a new receiver, and with it this listener, for each call broadcast, so
	 * the state recorded at ringing is read at idle by another instance.
	 */
	private static boolean isPlayState = false;

	public PlayerInCallStateListener() {
		super();
	}


	@Override
	public void onCallStateRINGING(Context context, String incomingNumber) {
		// Records whether music was playing when the phone rang, so that idle sends command 1 only
		// in that case.
		isPlayState = PlayServiceUtils.PlayState.Play == PlayServiceUtils.getPlayState();
		if (isPlayState) {
			// The same command 1 is sent here and again at idle.
			PlayServiceUtils.sendCmd(context, AppConstant.PLAY_PAUSE);
		}
	}

	@Override
	public void onCallStateOFFHOOK(Context context, String incomingNumber) {

	}

	@Override
	public void onCallStateIDLE(Context context, String incomingNumber) {
		if (isPlayState) {
			PlayServiceUtils.sendCmd(context, AppConstant.PLAY_PAUSE);
		}
	}

}

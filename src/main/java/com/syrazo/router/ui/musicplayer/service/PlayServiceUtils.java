/*
 * Sends playback commands to PlayService as started-service intents and reads the shared
 * AppConstant flags as a PlayState.
 */
package com.syrazo.router.ui.musicplayer.service;

import android.content.Context;
import android.content.Intent;

import com.syrazo.router.ui.musicplayer.constant.AppConstant;

public abstract class PlayServiceUtils {
	
	public enum PlayState {
		Play,
		Pause,
		Stop
	}
	
	public static void sendCmd(Context context, int State) {
		
        Intent intent = new Intent();
        // Carries only STATE, with no music extra.
        intent.putExtra("STATE", State);
        intent.setClass(context, PlayService.class);
        context.startService(intent);
    }
	
	public static PlayState getPlayState() {
		PlayState state = null;
		
		// isPlaying false means Stop whatever playState says.
		if (AppConstant.isPlaying) {//开始状态
			if (AppConstant.playState) {//播放状态
				state = PlayState.Play;
			} else {//暂停状态
				state = PlayState.Pause;
			}
		} else {
			state = PlayState.Stop;
		}
		
		return state;
	}

}

/*
 * Holds one local player and one Cling DLNA player and makes one of them current. switchPlayer
 * disposes the current player and then initialises the chosen one, so only one player holds
 * receivers and services at a time. The map is static, so each new switcher replaces both shared
 * players with instances tied to its own context and view.
 */
package com.syrazo.router.ui.musicplayer.v2.player;

import android.content.Context;

import com.syrazo.router.ui.musicplayer.dlan.UseDevice;

import java.util.HashMap;

public final class MusicPlayerSwitcher {
	public static enum State {
		Local, Cling
	}

	private static final HashMap<State, IMusicPlayer> stateMap = new HashMap<State, IMusicPlayer>();

	private IMusicPlayer currentPlayer;

	public MusicPlayerSwitcher(Context context, IPlayerView view) {
		stateMap.put(State.Local, new LocalMusicPalyer(context, view));
		stateMap.put(State.Cling, new ClingDlanMusicPlayer(context, view));
		// A null device selects the local player, so every new switcher starts in local mode.
		switchPlayer(null);
	}

	public IMusicPlayer getCurrentPlayer() {
		return currentPlayer;
	}

	public void setCurrentPlayer(IMusicPlayer currentPlayer) {
		this.currentPlayer = currentPlayer;
	}

	/**
	 * 切换播放器
	 * 
	 * @param useDevice
	 *            Dlan渲染设备
	 * @return 播放器对象
	 */
	public IMusicPlayer switchPlayer(UseDevice useDevice) {
		if (currentPlayer != null) {
			currentPlayer.onDisposed();
		}
		// Any non-null device selects the Cling player; only null selects Local.
		this.currentPlayer = stateMap
				.get(useDevice != null ? State.Cling : State.Local);
		// init receives this switcher, and the local player's init also sets itself as current
		// again.
		this.currentPlayer.init(this, useDevice);
		return currentPlayer;
	}

}

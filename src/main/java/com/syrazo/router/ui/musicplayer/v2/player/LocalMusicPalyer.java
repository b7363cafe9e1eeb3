/*
 * Drives local playback through PlayService: each control call starts the service with a STATE
 * command code and the current Music, and a broadcast receiver turns the service's progress and
 * completion broadcasts into IPlayerView updates. init must run first, because it registers that
 * receiver. onDisposed stops playback and the service and unregisters the receiver. Start
 * positions are passed in seconds and stored in milliseconds in the shared static
 * AppConstant.current_progress, which the service side can read.
 */
package com.syrazo.router.ui.musicplayer.v2.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.constant.AppConstant;
import com.syrazo.router.ui.musicplayer.dlan.UseDevice;
import com.syrazo.router.ui.musicplayer.service.PlayService;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.model.PositionInfo;

/**
 * 本地播放器
 * 
 */
public class LocalMusicPalyer implements IMusicPlayer {

	/**
	 * Sent with every command and read by the receiver for the track URL, so it must be set by
	 * setMusic or a set/play call before progress broadcasts arrive.
	 */
	private Music music;
	private Context context;
	private IPlayerView view;
	private MusicPlayerReceiver playerReceiver;

	public void setMusic(Music music) {
		this.music = music;
	}

	public LocalMusicPalyer(Context context, IPlayerView view) {
		this.context = context;
		this.view = view;
	}

	/**
	 * Makes this the switcher's current player and listens for the three service actions; the
	 * display device is not used here.
	 */
	@Override
	public void init(MusicPlayerSwitcher switcher, UseDevice display) {
		switcher.setCurrentPlayer(this);
		playerReceiver = new MusicPlayerReceiver();
		IntentFilter intentPlayer = new IntentFilter();
		intentPlayer.addAction("runseekbar");
		intentPlayer.addAction("playtotaltime");
		intentPlayer.addAction("do.cycle");
		context.registerReceiver(playerReceiver, intentPlayer);
	}

	/**
	 * Sends the LOCATIONFORDLAN command and stops PlayService before unregistering; the null check
	 * keeps a second dispose from unregistering twice.
	 */
	@Override
	public void onDisposed() {
		onStopSelected();
		sendPlayerCmd(AppConstant.LOCATIONFORDLAN);
		Intent intent = new Intent(context, PlayService.class);
		context.stopService(intent);
		if (playerReceiver != null) {
			context.unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
	}

	/**
	 * Stores the music with a start position of zero.
	 */
	@Override
	public void onSetAVTransportURISelected(Music music) {
		AppConstant.current_progress = 0;
		onSetAVTransportURISelected(music, 0);
	}

	/**
	 * Only stores state; nothing plays until onPlaySelected sends a command. A progress of 90
	 * seconds is stored as 90000.
	 */
	@Override
	public void onSetAVTransportURISelected(Music music, int progress) {
		this.music = music;
		AppConstant.current_progress = progress * 1000;
	}

	@Override
	public void onPlaySelected(Music music, int progress) {
		onSetAVTransportURISelected(music, progress);
		onPlaySelected();
	}

	/**
	 * The DLANFORLOCATION code is the command this player sends to start playback.
	 */
	@Override
	public void onPlaySelected() {
		sendPlayerCmd(AppConstant.DLANFORLOCATION);
	}

	@Override
	public void onPauseSelected() {
		sendPlayerCmd(AppConstant.PAUSE);
	}

	@Override
	public void onStopSelected() {
		sendPlayerCmd(AppConstant.LOCATIONFORDLAN);
	}

	/**
	 * Seeks by broadcast rather than service command, converting seconds to milliseconds, so 42
	 * becomes 42000 in the "progress" extra.
	 */
	@Override
	public void onSeekSelected(int current) {
		Intent progressIntent = new Intent();
		progressIntent.putExtra("progress", current * 1000);
		progressIntent.setAction("update.audio");
		context.sendBroadcast(progressIntent);
	}

	@Override
	public void onSeekSelected(int time, boolean isAdd) {
	}

	@Override
	public void onMuteSelected(boolean desiredMute) {
	}

	@Override
	public void onVolumeSelected(int newVolume) {
	}

	/**
	 * Each command starts PlayService again with a new intent, so the service receives the command
	 * code and the current music every time.
	 */
	public void sendPlayerCmd(int State) {
		Intent intent = new Intent();
		intent.putExtra("STATE", State);
		intent.putExtra("music", this.music);
		intent.setClass(this.context, PlayService.class);
		context.startService(intent);
	}

	/**
	 * Updates the view from service broadcasts: "runseekbar" carries the total and elapsed times
	 * in milliseconds, and "do.cycle" signals that a track has finished.
	 */
	class MusicPlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("runseekbar".equals(action)) {
				// Both times are divided by 1000 before formatting, so 125000 ms becomes 125
				// seconds; a missing extra gives 0.
				int totailtime = intent.getIntExtra("playtotaltime", 0);
				String duration = ModelUtil.toTimeString(totailtime / 1000);
				int pass = intent.getIntExtra("pass", 0);
				String current = ModelUtil.toTimeString(pass / 1000);
				// Reports track 1 and passes the elapsed time string as both of the last two
				// position fields.
				view.setProgress(new PositionInfo(1, duration,
						music.getUrl(), current, current));
			} else if ("playtotaltime".equals(action)) {
			} else if ("do.cycle".equals(action)) {
				view.onPlayCompletion();
			}
		}
	}

}

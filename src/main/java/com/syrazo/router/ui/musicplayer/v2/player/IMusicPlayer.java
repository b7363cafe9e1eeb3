package com.syrazo.router.ui.musicplayer.v2.player;

import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.dlan.UseDevice;

/**
 * 播放器接口
 * 
 */
public interface IMusicPlayer extends IMusicPlayerRendering {

	/**
	 * Zero position as an hours:minutes:seconds time string.
	 */
	public final static String ZERO_SECOND = "00:00:00";

	/**
	 * MusicPlayerSwitcher calls this after disposing the previous player; display is null for the
	 * local player and is the DLNA device otherwise.
	 */
	public void init(MusicPlayerSwitcher switcher, UseDevice display);

	/**
	 * 停止播放，并释放播放器所有资源
	 */
	public void onDisposed();

	/**
	 * 设置播放歌曲，当前播放进度为0
	 * 
	 * @param music
	 */
	public void onSetAVTransportURISelected(Music music);

	/**
	 * 设置播放歌曲，当前播放进度为progress
	 * 
	 * @param music
	 * @param progress
	 */
	public void onSetAVTransportURISelected(Music music, int progress);

	/**
	 * 设置播放歌曲和进度，并播放
	 * 
	 * @param music
	 * @param progress
	 */
	public void onPlaySelected(Music music, int progress);

	/**
	 * 开始播放
	 */
	public void onPlaySelected();

	/**
	 * 暂停播放
	 */
	public void onPauseSelected();

	/**
	 * 停止播放
	 */
	public void onStopSelected();

	/**
	 * 调节播放进度，从头开始计算
	 * 
	 * @param progress
	 */
	public void onSeekSelected(int progress);

	/**
	 * 根据给定的值，调节前进或倒退
	 * 
	 * @param time
	 * @param isAdd
	 */
	public void onSeekSelected(int time, boolean isAdd);

	/**
	 * 确定是否静音
	 * 
	 * @param desiredMute
	 */
	public void onMuteSelected(boolean desiredMute);

	/**
	 * 调节音量
	 * 
	 * @param newVolume
	 */
	public void onVolumeSelected(int newVolume);

}

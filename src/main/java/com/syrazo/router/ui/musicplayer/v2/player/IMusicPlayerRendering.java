package com.syrazo.router.ui.musicplayer.v2.player;

/**
 * 音乐播放渲染器，负责音量和静音控制
 * 
 */
public interface IMusicPlayerRendering {

	/**
	 * 释放资源
	 */
	public void onDisposed();

	/**
	 * 音量调节
	 * 
	 * @param newVolume
	 */
	public void onVolumeSelected(int newVolume);

	/**
	 * 静音开关
	 * 
	 * @param desiredMute
	 */
	public void onMuteSelected(boolean desiredMute);

}

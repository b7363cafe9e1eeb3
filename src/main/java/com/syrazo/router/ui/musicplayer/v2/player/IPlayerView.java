package com.syrazo.router.ui.musicplayer.v2.player;

import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;

/**
 * 音乐播放器的依赖View接口
 * 
 */
public interface IPlayerView {

	/**
	 * 设置开始播放后的显示内容
	 * 
	 * @param mediaInfo
	 */
	public void setCurrentMediaInfo(MediaInfo mediaInfo);

	/**
	 * 设置当前播放信息
	 * 
	 * @param positionInfo
	 */
	public void setProgress(PositionInfo positionInfo);

	/**
	 * 是否可操作
	 * 
	 * @param selected
	 */
	public void setSelectionEnabled(boolean selected);

	/**
	 * 设置音量
	 * 
	 * @param volume
	 */
	void setVolume(int volume);

	/**
	 * 是否可调节音量
	 * 
	 * @param enabled
	 */
	public void setVolumeSelectionEnabled(boolean enabled);

	/**
	 * 播放自动完毕
	 */
	public void onPlayCompletion();
}

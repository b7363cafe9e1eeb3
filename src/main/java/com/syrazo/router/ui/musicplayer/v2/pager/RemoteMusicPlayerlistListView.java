/*
 * Remote song list page: it loads music of type "smb" through the base list's refresh, and keeps a
 * connectivity-change receiver registered only while it is attached to a window.
 */
package com.syrazo.router.ui.musicplayer.v2.pager;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;

import com.syrazo.router.broadcast.WifiBroadcast;
import com.syrazo.router.ui.file.files.FileManager;

/**
 * 远程歌曲列表 , 监听网络开关 , 刷新列表操作
 */
public class RemoteMusicPlayerlistListView extends MusicPlaylistListView implements
		WifiBroadcast.WifiConnectionListener {

	private WifiBroadcast wifiBroadcast;

	public RemoteMusicPlayerlistListView(Context context, MusicPlaylistViewPager pagerAdapter,
			MusicPlaylistListView.PlaylistItemClickListener listener) {
		super(context, pagerAdapter, listener);
	}

	public RemoteMusicPlayerlistListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加载 : 监听网络 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A new receiver is created on each attach and unregistered on detach, so each
		// registration is paired with one unregistration.
		wifiBroadcast = new WifiBroadcast();
		wifiBroadcast.setListener(this);
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		mContext.registerReceiver(wifiBroadcast, filter);
	}

	/** 移除 : 释放监听网络 */
	@Override
	protected void onDetachedFromWindow() {
		mContext.unregisterReceiver(wifiBroadcast);
		super.onDetachedFromWindow();
	}

	@Override
	public void wifiConnectionStatus(WifiBroadcast.NetWorkStatus status) {
		
	}

	@Override
	protected void onRefresh(FileManager mFileManager) {
		//查询远程歌曲
		mFileManager.query("", FileManager.FileFilter.MUSIC, "", "smb");
	}

	@Override
	public String getTitle() {
		return "云音乐.cloud";
	}

}

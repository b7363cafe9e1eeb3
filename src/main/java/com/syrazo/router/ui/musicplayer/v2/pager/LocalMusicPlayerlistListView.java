/*
 * Playlist page for music stored on this device. Its refresh asks the file manager for music files
 * under the application's default SD card path, and the page is titled as the local cloud-music
 * list.
 */
package com.syrazo.router.ui.musicplayer.v2.pager;

import android.content.Context;
import android.util.AttributeSet;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.file.files.FileManager;

public class LocalMusicPlayerlistListView extends MusicPlaylistListView{

    public LocalMusicPlayerlistListView(Context context,MusicPlaylistViewPager pager, PlaylistItemClickListener itemClickListener) {
        super(context,pager,itemClickListener);
    }

    public LocalMusicPlayerlistListView(Context context, AttributeSet attrs){
    	super(context, attrs);
    }
    
	@Override
    public String getTitle() {
        return "云音乐.本地";
    }
	@Override
	protected void onRefresh(FileManager mFileManager) {
		String querypath = RouterApplication.getInstance().getDefaultSDCardPath();
		// The empty third argument and the "location" tag are passed on unchanged to
		// FileManager.query.
		mFileManager.query(querypath, FileManager.FileFilter.MUSIC,"", "location");
	}
}

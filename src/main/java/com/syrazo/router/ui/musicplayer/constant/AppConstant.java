/*
 * Collects player command codes, string identifiers and process-wide player state in static
 * fields. It also holds one global playlist with a cursor, mirroring MusicList. The instance
 * methods isEmpty, get, next and previous all act on these same static fields, so every instance
 * shares that single playlist.
 */
package com.syrazo.router.ui.musicplayer.constant;

import com.syrazo.router.ui.musicplayer.bean.Music;

import java.util.ArrayList;
import java.util.List;

public class AppConstant {
	/**
	 * 开始播放
	 */
	public final static int PLAY_PAUSE = 1;
	/**
	 * 停止播放
	 */
	public final static int STOP = 2;
	/**
	 * 上一首
	 */
	public final static int BACKWARD = 3;
	/**
	 * 下一首
	 */
	public final static int FOREWARD = 4;
	/**
	 * 播放完毕
	 */
	public final static int NewPLAY = 5;
	/**
	 * 歌曲暂停后再播放
	 */
	public final static int PAUSE = 6;
    public final static int   LOCATIONFORDLAN = 7;
    public final static int DLANFORLOCATION=8;
    public final static int PLAY =10;
    
	/**
	 * Plain static flags with no synchronization; every reader and writer in the process sees the
	 * same values.
	 */
	public static boolean playState = false;
	public static boolean isPlaying = false;
	public static long last_second = -1;
	public static boolean stop = false;
	public static int current_progress = 0;
	public static int sdcasd_size = 0;
	/** 文件更新 */
	public static boolean haveNot = false;

	public final static String UPDATELRC = "update.lrc";

	public final static String PLAYTOTALTIME = "playtotaltime";
	public final static String RUNSEEKBAR = "runseekbar";
	public final static String RUNDOFAV = "rundofav";
	public final static String UPDATEAUDIO = "update.audio";
	public final static String CYCLE = "do.cycle";
	/** 0为顺序循环，1为单曲，2为随机 */
	public static int cycleStyle = 1;
	
	
    public static List<Music> playlist = new ArrayList<Music>();
    /**
     * -1 means no track is selected. Calling getCurrentMusic on a non-empty list before setCorsur
     * throws, because index -1 is passed to get.
     */
    public static int corsur = -1;
    public static String playlistTag = "";
    
	public static List<Music> getPlaylist() {
		return playlist;
	}
	
	public static void setPlaylist(List<Music> plays) {
		playlist.clear();
		playlist.addAll(plays);
	}
	public static int getCorsur() {
		return corsur;
	}
	public static void setCorsur(int corsur) {
		AppConstant.corsur = corsur;
	}
	public static String getPlaylistTag() {
		return playlistTag;
	}
	public static void setPlaylistTag(String playlistTag) {
		AppConstant.playlistTag = playlistTag;
	}
    public boolean isEmpty() {
        return playlist.isEmpty();
    }

    public Music get(int position) {
        return getMusic(position);
    }

    public Music getCurrentMusic() {
        return getMusic(corsur);
    }

    public Music getMusic(int position) {
        return playlist.isEmpty() ? null : playlist.get(position);
    }
	/**
	 * From -1 or 0 the cursor jumps to the last index, for example 2 with 3 tracks.
	 */
	public void previous(){
		if(corsur > 0){
			corsur--;
		} else{
			corsur = playlist.size()-1;
		}
	}
	/**
	 * From the initial -1 with 3 tracks the cursor moves to 0, since -1 < 2.
	 */
	public void next(){
		if(corsur < playlist.size()-1) {
			corsur++;
		} else {
			corsur = 0;
		}
	}
	
	

}

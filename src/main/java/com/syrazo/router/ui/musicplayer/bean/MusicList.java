/*
 * Keeps an ordered playlist together with a cursor on the current track. previous and next move
 * the cursor and wrap around at both ends.
 */
package com.syrazo.router.ui.musicplayer.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicList implements Serializable{

	private static final long serialVersionUID = 1503101560001698008L;
	
	private List<Music> playlist = new ArrayList<Music>();
	/**
	 * Index of the current track, starting at 0. It is not range-checked, so getCurrentMusic
	 * throws on a non-empty list if the cursor is out of range.
	 */
	private int corsur;
	private String playlistTag;
	public List<Music> getPlaylist() {
		return playlist;
	}
	
	/**
	 * Copies into the owned list rather than keeping the argument; the cursor is not reset.
	 */
	public void setPlaylist(List<Music> plays) {
		playlist.clear();
		playlist.addAll(plays);
	}
	public int getCorsur() {
		return corsur;
	}
	public void setCorsur(int corsur) {
		this.corsur = corsur;
	}
	public String getPlaylistTag() {
		return playlistTag;
	}
	public void setPlaylistTag(String playlistTag) {
		this.playlistTag = playlistTag;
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
	 * Wraps from the start to the end: at 0 with 3 tracks it goes to 2. On an empty list it
	 * becomes -1.
	 */
	public void previous(){
		if(corsur > 0){
			corsur--;
		} else{
			corsur = playlist.size()-1;
		}
	}
	/**
	 * Wraps from the end to the start: at 2 with 3 tracks it goes to 0.
	 */
	public void next(){
		if(corsur < playlist.size()-1) {
			corsur++;
		} else {
			corsur = 0;
		}
	}
	

}

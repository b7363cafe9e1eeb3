/*
 * Holds one locally stored episode: ids, name, size, duration, watch state, the state string, file
 * and picture paths and episode number, plus client-side progress and checked values set only
 * through setters. Four constructors fill different field subsets, and any field a constructor
 * skips keeps its Java default.
 */
package com.bratenor.zhuiju.activity.follow.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private long playid;
	private long videoid;
	private String name;
	private long size;
	private long duration;
	/**
	 * Parser.parserLocalVideos sets this true only when the source field is exactly 1.
	 */
	private boolean watched;
	private String state;
	/**
	 * Parser.parserLocalVideos stores file and pic already prefixed with
	 * Constants.curDeviceAddress.
	 */
	private String file;

	private String pic;

	private int videoseq;

    /**
     * Not set by any constructor; stays 0 until setProgress is called.
     */
    private int progress;
    
	// 自定义属性
	/**
	 * 是否选中,默认false.
	 */
	private boolean checked;
	
	public VideoBean() {
		super();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * checked defaults to false and no constructor sets it.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getPlayid() {
		return playid;
	}

	public void setPlayid(long playid) {
		this.playid = playid;
	}

	public long getVideoid() {
		return videoid;
	}

	public void setVideoid(long videoid) {
		this.videoid = videoid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isWatched() {
		return watched;
	}

	public void setWatched(boolean watched) {
		this.watched = watched;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * @return the videoseq
	 */
	public int getVideoseq() {
		return videoseq;
	}

	/**
	 * @param videoseq
	 *            the videoseq to set
	 */
	public void setVideoseq(int videoseq) {
		this.videoseq = videoseq;
	}

	/**
	 * Sets playid but leaves videoseq at 0.
	 */
	public VideoBean(long playid, long videoid, String name, long size,
			long duration, boolean watched, String state, String file, String pic) {
		super();
		this.playid = playid;
		this.videoid = videoid;
		this.name = name;
		this.size = size;
		this.duration = duration;
		this.watched = watched;
		this.state = state;
		this.file = file;
		this.pic = pic;
	}

	/**
	 * Leaves playid and videoseq at 0.
	 */
	public VideoBean(long videoid, String name, long size, long duration,
			boolean watched, String state, String file, String pic) {
		super();
		this.videoid = videoid;
		this.name = name;
		this.size = size;
		this.duration = duration;
		this.watched = watched;
		this.state = state;
		this.file = file;
		this.pic = pic;
	}
	/**
	 * Used by Parser.parserLocalVideos; it sets videoseq but not playid, so beans from that parser
	 * have playid 0.
	 */
	public VideoBean(long videoid, String name, long size, long duration,
			boolean watched, String state, String file, String pic,int videoseq) {
		super();
		this.videoid = videoid;
		this.name = name;
		this.size = size;
		this.duration = duration;
		this.watched = watched;
		this.state = state;
		this.file = file;
		this.pic = pic;
		this.videoseq = videoseq;
	}

	/**
	 * Sets only the two ids and the file path; name, state and pic stay null and the numbers stay
	 * 0.
	 */
	public VideoBean(long playid, long videoid, String file) {
		super();
		this.playid = playid;
		this.videoid = videoid;
		this.file = file;
	}
	
	/**
	 * Includes the client-side checked and progress values along with the parsed fields.
	 */
	@Override
	public String toString() {
		return "VideoBean [playid=" + playid + ", videoid=" + videoid
				+ ", name=" + name + ", size=" + size + ", duration="
				+ duration + ", watched=" + watched + ", state=" + state
				+ ", file=" + file + ", pic=" + pic + ", videoseq=" + videoseq
				+ ", checked=" + checked + ", progress=" + progress + "]";
	}

}

/*
 * Holds one episode of a series as read from the server, plus client-side flags for selection,
 * download and playback and a list of split segments. It is Serializable, so instances can be
 * written with Java serialization. toString prints every field including the splits list.
 */
package com.bratenor.zhuiju.activity.follow.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnlineVideoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 视频id
	 */
	private long videoid;

	/**
	 * 视频名称
	 */
	private String name;

	/**
	 * videoseq :那一集
	 */
	private int videoseq;

	/**
	 * 文件大小
	 */
	private long videofilesize;
	/**
	 * 时长
	 */
	private int duration;
	/**
	 * 是否打勾
	 */
	private boolean choosed = false;
	/**
	 * These flags are not read from the server; they start false and change only through the
	 * setters or the eight-argument constructor, which sets every flag except lastPlayed.
	 */
	private boolean downloaded = false;
	private boolean played = false;
	private boolean lastPlayed=false;
	/**
	 * Starts as an empty list, so getSplits is non-null by default; setSplits stores the given
	 * reference in place of it.
	 */
	private List<SplitBean> splits = new ArrayList<SplitBean>();

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public List<SplitBean> getSplits() {
		return splits;
	}

	public void setSplits(List<SplitBean> splits) {
		this.splits = splits;
	}

	/**
	 * isPlay and setPlay read and write the same played field as isPlayed and setPlayed, so either
	 * pair can be used.
	 */
	public boolean isPlay() {
		return played;
	}

	public void setPlay(boolean played) {
		this.played = played;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public OnlineVideoBean() {
		super();
	}

	/**
	 * Leaves videofilesize and duration at 0 and every flag false.
	 */
	public OnlineVideoBean(long videoid, String name, int videoseq) {
		this.videoid = videoid;
		this.name = name;
		this.videoseq = videoseq;
	}

	/**
	 * Used by Parser.parserPlayVideos; the flags keep their defaults.
	 */
	public OnlineVideoBean(long videoid, String name, int videoseq,
			long videofilesize, int duration) {
		this.videoid = videoid;
		this.name = name;
		this.videoseq = videoseq;
		this.videofilesize = videofilesize;
		this.duration = duration;
	}

	public OnlineVideoBean(long videoid, String name, int videoseq,
			long videofilesize, int duration, boolean choosed,
			boolean downloaded, boolean played) {
		super();
		this.videoid = videoid;
		this.name = name;
		this.videoseq = videoseq;
		this.videofilesize = videofilesize;
		this.duration = duration;
		this.choosed = choosed;
		this.downloaded = downloaded;
		this.played = played;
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

	public int getVideoseq() {
		return videoseq;
	}

	public void setVideoseq(int videoseq) {
		this.videoseq = videoseq;
	}

	public long getVideofilesize() {
		return videofilesize;
	}

	public void setVideofilesize(long videofilesize) {
		this.videofilesize = videofilesize;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isLastPlayed() {
		return lastPlayed;
	}

	public void setLastPlayed(boolean lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	/**
	 * Concatenating splits calls the list's toString, which prints each element in turn.
	 */
	@Override
	public String toString() {
		return "OnlineVideoBean [videoid=" + videoid + ", name=" + name
				+ ", videoseq=" + videoseq + ", videofilesize=" + videofilesize
				+ ", duration=" + duration + ", choosed=" + choosed
				+ ", downloaded=" + downloaded + ", played=" + played
				+ ", lastPlayed=" + lastPlayed + ", splits=" + splits + "]";
	}

	
}

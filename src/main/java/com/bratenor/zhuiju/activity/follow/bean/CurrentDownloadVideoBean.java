package com.bratenor.zhuiju.activity.follow.bean;

/** The box's active download task and its progress. */
public class CurrentDownloadVideoBean {
	private final long playid;
	private final long videoid;
	private final long total;
	private final long complete;
	private final int downloadpercent;
	private final long speed;

	public CurrentDownloadVideoBean(long playid, long videoid, long total, long complete,
			int downloadpercent, long speed) {
		this.playid = playid;
		this.videoid = videoid;
		this.total = total;
		this.complete = complete;
		this.downloadpercent = downloadpercent;
		this.speed = speed;
	}

	public long getPlayid() {
		return playid;
	}

	public long getVideoid() {
		return videoid;
	}

	public int getDownloadpercent() {
		return downloadpercent;
	}

	public long getSpeed() {
		return speed;
	}
}

package com.bratenor.zhuiju.activity.follow.bean;

/** One task of the box's download queue. */
public class DownloadVideoBean {
	private final long playid;
	private final String playname;
	private final long videoid;
	private final String videoname;
	private final String pic;
	private String state;
	private int downloadpercent;
	private long speed;
	private final long filesize;
	private boolean choosed;

	public DownloadVideoBean(long playid, String playname, long videoid, String videoname,
			String pic, String state, int downloadpercent, long speed, long filesize) {
		this.playid = playid;
		this.playname = playname;
		this.videoid = videoid;
		this.videoname = videoname;
		this.pic = pic;
		this.state = state;
		this.downloadpercent = downloadpercent;
		this.speed = speed;
		this.filesize = filesize;
	}

	public long getPlayid() {
		return playid;
	}

	public long getVideoid() {
		return videoid;
	}

	public String getVideoname() {
		return videoname;
	}

	public String getPic() {
		return pic;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getDownloadpercent() {
		return downloadpercent;
	}

	public void setDownloadpercent(int downloadpercent) {
		this.downloadpercent = downloadpercent;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public boolean isEqualVideo(long playid, long videoid) {
		return this.playid == playid && this.videoid == videoid;
	}

	@Override
	public String toString() {
		return "DownloadVideoBean [playid=" + playid + ", playname=" + playname + ", videoid="
				+ videoid + ", videoname=" + videoname + ", state=" + state + ", downloadpercent="
				+ downloadpercent + "]";
	}
}

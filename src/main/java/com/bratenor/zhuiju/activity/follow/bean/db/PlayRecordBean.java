/*
 * Holds one saved playback state for a (playid, videoid) pair as a row of the xUtils table
 * PlayRecordBean: progress, currentPosition, duration and lasttime. The six-argument constructor
 * derives the primary key from the pair. Saving a later bean for the same pair through
 * RecordDbUtil.savePlayRecode therefore reaches the same id, and saveOrUpdate updates that row
 * instead of adding one.
 */
package com.bratenor.zhuiju.activity.follow.bean.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "PlayRecordBean")  
public class PlayRecordBean implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * The database does not generate this key. Beans made with the no-argument constructor keep id
	 * 0 until setId(long) is called, so all of them share key 0.
	 */
	@Id(column = "id")  
    @NoAutoIncrement  
    private long id; 
	
	private long playid;
	private long videoid;
	private int progress;
	private long currentPosition;
	private long duration;
	private long lasttime;
	
	
	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	/*
     * id 由 playid 和 videoid 组成
     * */
    private void setId(long playid,long videoid){
    	// playid in the high 32 bits and videoid in the low 32 bits, so two pairs never share an id.
    	this.id = (playid << 32) + videoid;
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

	public PlayRecordBean() {
	}

	@Override
	public String toString() {
		return "PlayRecordBean [id=" + id + ", playid=" + playid + ", videoid="
				+ videoid + ", progress=" + progress + ", currentPosition="
				+ currentPosition + ", duration=" + duration + ", lasttime="
				+ lasttime + "]";
	}

	public PlayRecordBean(long playid, long videoid,int progress,long currentPosition,long duration,long lasttime) {
		this.playid = playid;
		this.videoid = videoid;
		this.progress = progress;
		this.currentPosition = currentPosition;
		this.duration = duration;
		this.lasttime = lasttime;
		// This call reads only its arguments, so its place after the field assignments does not
		// matter. Example: playid 1 and videoid 7 give id 4294967296 + 7 = 4294967303.
		setId(playid, videoid);
	}
	
	
}

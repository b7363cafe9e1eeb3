/*
 * Stores one (playid, videoid) pair as a row of the xUtils table DownloadRecordBean, keyed by a
 * 64-bit id that the two-argument constructor packs from the pair. Beans built with the
 * no-argument constructor and setters keep id 0 until setId(long) is called.
 */
package com.bratenor.zhuiju.activity.follow.bean.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "DownloadRecordBean")  
public class DownloadRecordBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id(column = "id")  
    @NoAutoIncrement  
    private long id; 

    private long playid;
    private long videoid;
    
    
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

	public DownloadRecordBean() {
	}

	@Override
	public String toString() {
		return "DownloadRecordBean [id=" + id + ", playid=" + playid
				+ ", videoid=" + videoid + "]";
	}

	public DownloadRecordBean(long playid, long videoid) {
		this.playid = playid;
		this.videoid = videoid;
		// Example: playid 3 and videoid 5 give id 3 * 4294967296 + 5 = 12884901893.
		setId(playid,videoid);
	}

}

/*
 * Holds one audio track's metadata and its source location, and is Serializable so whole tracks
 * can be stored or passed as one object. createMusic fills an instance from a file-browser item,
 * putting placeholders where no tag data is read. fileType decides how getMusicUrlDlan turns url
 * into the address handed to a renderer: local paths go through FileHttpServer.createURL,
 * shared-folder paths are URL-encoded, and any other type gives an empty string.
 */
package com.syrazo.router.ui.musicplayer.bean;

import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.playfile.util.FileHttpServer;
import com.syrazo.router.ui.file.utils.Helper;

import java.io.Serializable;

/**
 * 我的本地音频
 * 
 */
public class Music implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * 本地文件
     */
    public final static String FTYPE_LOCAL = "location";
    /**
     * 共享文件夹
     */
    public final static String FTYPE_SMB = "smb";
   
	
	/**
	 * songid : 音频资源ID
	 */
	private int songid;
	private String title;
	private String singer;
	private String album;
	private int album_id;
	//音频路劲,可以是网络路径，也可以是本地磁盘路径
	private String url;
	//文件大小
	private long size;
	//时长
	private long time;
	//显示名称如 "会儿起风了.mp3"
	private String name;
	
	/**
	 * Compared against FTYPE_LOCAL and FTYPE_SMB; any other value makes both has*File checks
	 * false.
	 */
	private String fileType;
	
	private boolean Fav;
	

    /**
     * songid and album_id are set to -1 because no media-library id exists for a browsed file.
     * time is set to 0 because the duration is not read here. Title and name both take the file
     * name. The location type is copied as-is, so it must equal "location" or "smb" to be
     * recognised later.
     */
    public static Music createMusic(FileItemForOperation songInfo) {
    	Music anaMusic = new Music();
    	anaMusic.setSongid(-1);
    	anaMusic.setTitle(songInfo.getFileItem().getFileName());
    	anaMusic.setSinger("未知演唱者");
    	anaMusic.setAlbum("未知专辑");
    	anaMusic.setAlbum_id(-1);
    	anaMusic.setSize(songInfo.getFileItem().getFileSize());
    	anaMusic.setTime(0);
    	anaMusic.setUrl(songInfo.getFileItem().getFilePath());
    	anaMusic.setName(songInfo.getFileItem().getFileName());
    	anaMusic.setFileType(songInfo.getFileItem().getLocationType());
    	anaMusic.setFav(songInfo.isIsfav());
        return anaMusic;
    }
	
	  /**
	   * Public mutable flag with no accessor; it is only read here by toString.
	   */
	  public boolean isExpand;

	public String getName() {
		return name;
	}
	public long getTime(){
		return time;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	
	/**
	 * Returns the same stored duration as getTime.
	 */
	public long audioInfo(){
		return time;
	}
	
	/**
	 * @param time 时长
	 */
	public void setTime(long time) {
		this.time = time;
	}
	public int getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}
	public int getSongid() {
		return songid;
	}
	public void setSongid(int songid) {
		this.songid = songid;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public boolean isFav() {
		return Fav;
	}
	public void setFav(boolean fav) {
		Fav = fav;
	}
	
	/**
	 * Calling equals on the constant means a null fileType returns false instead of throwing.
	 */
	public boolean hasLocalFile(){
		return FTYPE_LOCAL.equals(getFileType());
	}
	
	public boolean hasSMBFile(){
		return FTYPE_SMB.equals(getFileType());
	}
	

	/**
	 * Example: fileType "smb" returns Helper.getURLEncode(url), while a null or unknown type
	 * returns "", so callers have to treat an empty result as no playable address.
	 */
	public String getMusicUrlDlan(){
		if(FTYPE_LOCAL.equals(getFileType())){
			return FileHttpServer.createURL(url);
		}else if(FTYPE_SMB.equals(getFileType())){
			return Helper.getURLEncode(url);
		}
		
		return ""; 
	}
	@Override
	public String toString() {
		return "Music [songid=" + songid + ", title=" + title + ", singer=" + singer + ", album=" + album + ", album_id=" + album_id + ", url=" + url + ", size=" + size + ", time=" + time + ", name=" + name + ", fileType=" + fileType + ", Fav=" + Fav + ", isExpand=" + isExpand + "]";
	}

}

package com.syrazo.router.ui.recorder;

/**
 * One recording in the recorder's list, read from its upload row in the transport table
 * (TransferInfo.cursor2bean).
 */
public class RecorderBeans {

	private int id;
	private String fileName;
	private String fileUrl;
	private String locType;
	private long date;
	private long size;
	private int completed_status;
	private String storage_dir;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getCompleted_status() {
		return completed_status;
	}

	public void setCompleted_status(int completed_status) {
		this.completed_status = completed_status;
	}

	public String getStorage_dir() {
		return storage_dir;
	}

	public void setStorage_dir(String storage_dir) {
		this.storage_dir = storage_dir;
	}
}

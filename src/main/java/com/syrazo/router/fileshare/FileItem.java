/*
 * Holds the attributes of one file for listing screens, and is serializable so it can be passed or
 * stored whole. locationType chooses local or SMB handling: isLocal, isRemote and getParent
 * compare it with FTYPE_LOCAL and FTYPE_SMB, and getParent treats any other value as local. The
 * res-id getters turn flags into string and drawable resource ids, and the date getters format
 * modifyDate.
 */
package com.syrazo.router.fileshare;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.ui.file.utils.Helper;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileItem implements Serializable{
	/**
	 * Must stay fixed for serialized FileItem data to read back; changing it makes deserialization
	 * fail.
	 */
	private static final long serialVersionUID = 3868903184855791154L;
	
	public static final String FTYPE_LOCAL = "location";
	public static final String FTYPE_SMB = "smb";

	private String fileName;
	private String extraName;
	private String filePath;
	private String locationType;
	private long modifyDate;
	private boolean isDirectory;
	private long fileSize;
	private boolean canWrite;
	private boolean canRead;
	private boolean isHide;
	private boolean isSDCard;
	private boolean isExist;

	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}

	public boolean isSDCard() {
		return isSDCard;
	}

	public void setSDCard(boolean isSDCard) {
		this.isSDCard = isSDCard;
	}

	/**
	 * Constant-first equals makes a null locationType give false instead of throwing.
	 */
	public boolean isLocal() {
		return FTYPE_LOCAL.equals(locationType);
	}
	
	public boolean isRemote(){
		return FTYPE_SMB.equals(locationType);
	}

	private static final String TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";

	public String getModifyDateString() {
		Date date = new Date(modifyDate);
		// A new formatter per call, in the default locale and time zone: modifyDate 0 prints
		// "1970-01-01 00:00:00" when the zone is UTC.
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIMEFORMAT, Locale.getDefault());
		return dateFormat.format(date);
	}
	
	public String getModifyDateOfYmdhm() {
		Date date = new Date(modifyDate);
		// This local constant shadows the class one and drops the seconds.
		String TIMEFORMAT = "yyyy-MM-dd HH:mm";
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIMEFORMAT, Locale.getDefault());
		return dateFormat.format(date);
	}

	
	
	public String getParent() {
		if (FTYPE_SMB.equals(locationType)) {
			URI uri = null;
			try {
				// SMB paths are parsed as a URI and only the path part is kept, with scheme and
				// host dropped: "/share/a.txt" gives "/share".
				uri = URI.create(filePath);
				String path = uri.getPath();
				// A URI with no path, such as "http://host", has no parent folder and gives "".
				return path.substring(0, Math.max(path.lastIndexOf("/"), 0));
			} catch (IllegalArgumentException e) {
				// Reached when filePath is not a legal URI, for example one with an unescaped
				// space. This cut keeps the scheme and host, and a path with no "/" throws
				// StringIndexOutOfBoundsException.
				return filePath.substring(0, filePath.lastIndexOf("/"));
			}
		} else {
			File tmpFile = new File(filePath);
			// File.getParent returns null for a bare name like "a.txt".
			return tmpFile.getParent();
		}
	}

	public int getTypeResId() {
		return isDirectory ? R.string.folder : R.string.file;
	}

	public int getCanWriteResId() {
		return canWrite ? R.string.yes : R.string.no;
	}

	public int getCanReadResId() {
		return canRead ? R.string.yes : R.string.no;
	}

	public int isHideResId() {
		return isHide ? R.string.yes : R.string.no;
	}

	public int getIconResId() {
		// The SD-card flag wins over the directory flag; only plain files fall through to the
		// name-based category icon.
		return isSDCard ? R.drawable.fileshare_ic_sdcard : isDirectory ? R.drawable.ic_file_floder : FileCategoryUtils.getIconResId(fileName);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	public void setExtraName(String extraName) {
		this.extraName = extraName;
	}
	public String getExtraName() {
		return extraName;
	}

	public String getEncodedPath() {
		// Appends "#" and the size to the encoded path, so encoded path P with size 512 gives
		// "P#512"; String.valueOf turns a null encoding into "null".
		return new StringBuilder(String.valueOf(Helper.getURLEncode(filePath))).append("#").append(fileSize).toString();
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}
	public boolean isDirectory() {
		return isDirectory;
	}

	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}
	public long getModifyDate() {
		return modifyDate;
	}
	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}
	public boolean isCanWrite() {
		return canWrite;
	}
	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}
	public boolean isCanRead() {
		return canRead;
	}
	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}
	public boolean isHide() {
		return isHide;
	}
	public String getLocationType() {
		return locationType;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}

/*
 * Wraps a FileItem with the state the list screens keep per row, and builds such wrappers from a
 * music entry or a URI. Both factories fill the item field by field and derive the extension from
 * the name with the same helper; the other members are plain getters and setters.
 */
package com.syrazo.router.ui.file.files;

import android.net.Uri;

import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.musicplayer.bean.Music;

import java.io.File;

/**
 * A listed file with what the screens keep beside it: favourite flag, selection state
 * (0 none, 1 selectable, 2 selected) and the folder an operation sends it to.
 */
public class FileItemForOperation {

	private FileItem fileItem;
	private boolean isfav;
	private int selectState;
	private String dirFolder;

	/**
	 * Copies name, URL, size, type and favourite flag from the music entry and marks it readable;
	 * no modify date is set.
	 */
	public static FileItemForOperation createFileItemForOperation(Music music) {
		FileItem item = new FileItem();
		item.setFileName(music.getName());
		item.setFilePath(music.getUrl());
		item.setFileSize(music.getSize());
		item.setLocationType(music.getFileType());
		item.setExtraName(extension(music.getName()));
		item.setCanRead(true);
		FileItemForOperation op = new FileItemForOperation();
		op.setFileItem(item);
		op.setIsfav(music.isFav());
		return op;
	}

	/** A file:// or plain path is a phone file; an http(s) URL is a file on the router. */
	public static FileItemForOperation createFileItemForOperation(Uri uri) {
		FileItem item = new FileItem();
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			// A local file is read from disk; a missing one gets length 0 and modify date 0 from
			// java.io.File.
			File file = new File(uri.getPath());
			item.setLocationType(FileItem.FTYPE_LOCAL);
			item.setFileName(file.getName());
			item.setFilePath(file.getAbsolutePath());
			item.setFileSize(file.length());
			item.setModifyDate(file.lastModified());
			item.setCanRead(file.canRead());
			item.setCanWrite(file.canWrite());
		} else {
			// A router file comes as its encoded URL with the size as fragment (FileItem.getEncodedPath).
			item.setLocationType(FileItem.FTYPE_SMB);
			// getLastPathSegment comes back decoded. The path drops the fragment and is decoded as
			// a whole, so an encoded name a%20b.mp4 with fragment 1024 gives a name and path
			// ending in "a b.mp4" and size 1024. A fragment that isn't all digits leaves the size
			// unset.
			item.setFileName(uri.getLastPathSegment());
			item.setFilePath(Uri.decode(uri.buildUpon().fragment(null).build().toString()));
			String fragment = uri.getFragment();
			if (fragment != null && fragment.matches("\\d+")) {
				item.setFileSize(Long.parseLong(fragment));
			}
			item.setCanRead(true);
			item.setCanWrite(true);
		}
		item.setExtraName(extension(item.getFileName()));
		FileItemForOperation op = new FileItemForOperation();
		op.setFileItem(item);
		return op;
	}

	/**
	 * Returns the text after the last dot, lower-cased: "Song.MP3" gives "mp3" and "a." gives "".
	 * A name without a dot gives the whole name, since lastIndexOf returns -1.
	 */
	static String extension(String name) {
		if (name == null) {
			return "";
		}
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public void setFileItem(FileItem fileItem) {
		this.fileItem = fileItem;
	}

	public boolean isIsfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}

	public String getDirFolder() {
		return dirFolder;
	}

	public void setDirFolder(String dirFolder) {
		this.dirFolder = dirFolder;
	}
}

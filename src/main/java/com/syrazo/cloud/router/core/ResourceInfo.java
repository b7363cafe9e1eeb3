/*
 * Holds one file or folder entry as a flat snapshot, built from either a local java.io.File or a
 * WebDAV DavResource and tagged with the matching ResourceSource. Both constructors copy every
 * value at build time, so later changes on disk or on the server are not seen. Derived views such
 * as MIME type, category, extension and icon are looked up from the name through
 * FileCategoryUtils. The size and date strings are formatted again on each call.
 */
package com.syrazo.cloud.router.core;

import android.izy.util.FileUtils;
import android.izy.util.URLUtils;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.util.FileCategoryUtils;

import de.aflx.sardine.DavResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResourceInfo {
	
	/**
	 * Local when built from a File, Router when built from a DavResource.
	 */
	private ResourceSource source;
	
	private String href;
	
	private String path;
	
	private String name;
	
	private String directoryPath;
	
	private boolean isDirectory;
	
	/**
	 * For a local path that does not exist, both isDirectory and isFile are false; for WebDAV
	 * entries isFile is always the inverse of isDirectory.
	 */
	private boolean isFile;
	
	private long length;
	
	private long dateCreated;
	
	private long lastUpdated;
	
	private boolean isReadOnly;
	
	private boolean isHidden;

	
	private boolean isFavorite;
	
	
	public ResourceInfo(File resource, boolean isFavor) {
		this.source = ResourceSource.Local;
		// For local entries href and path hold the same absolute path.
		this.href = resource.getAbsolutePath();
		this.path = resource.getAbsolutePath();
		this.name = resource.getName();
		this.directoryPath = resource.getParent();
		this.isDirectory = resource.isDirectory();
		this.isFile = resource.isFile();
		// File.length() gives 0 for a path that does not exist.
		this.length = resource.length();
		// File exposes no creation time, so both dates take lastModified, in milliseconds since
		// the epoch.
		this.dateCreated = resource.lastModified();
		this.lastUpdated = resource.lastModified();
		// Read-only means only that this process cannot write the file at the moment the snapshot
		// is built.
		this.isReadOnly = !resource.canWrite();
		this.isFavorite = isFavor;
	}
	
	public ResourceInfo(DavResource resource, boolean isFavor) {
		this.source = ResourceSource.Router;
		// href keeps the raw, percent-encoded URI path, while path holds the path as the WebDAV
		// library reports it.
		this.href = resource.getHref().getRawPath();
		this.path = resource.getPath();
		this.name = resource.getName();
		// The parent is worked out from the path string through URLUtils rather than read from the
		// server.
		this.directoryPath = URLUtils.getParentURI(resource.getPath());
		this.isDirectory = resource.isDirectory();
		this.isFile = !resource.isDirectory();
		this.length = resource.getContentLength();
		// A server that does not report a creation date gives the modification date.
		this.dateCreated = (resource.getCreation() != null ? resource.getCreation() : resource.getModified()).getTime();
		// Unlike the creation date, this has no fallback, so a resource with no modified date
		// throws NullPointerException here.
		this.lastUpdated = resource.getModified().getTime();
		// WebDAV entries are always marked writable.
		this.isReadOnly = false;
		this.isFavorite = isFavor;
	}
	
	/**
	 * Only the name is passed, so the result depends on the name's extension alone and not on
	 * whether the entry is a folder.
	 */
	public String getMimeType() {
		
		return FileCategoryUtils.getMimeType(name);
	}
	
	public FileCategoryUtils.FileType getFileType() {
		
		return FileCategoryUtils.getFileType(name);
	}
	
	public String getExtName() {
		
		return FileCategoryUtils.getExtension(name);
	}
	
	public String getFileSizeString() {
		
		return FileUtils.makeSizeString(length);
	}
	
	/**
	 * A new SimpleDateFormat is made on each call because that class is not thread-safe; it
	 * formats to the minute in the default time zone, and Locale.ROOT keeps the digits ASCII.
	 */
	public String getLastUpdatedString() {
		
		Date d = new Date(lastUpdated);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		return sdf.format(d);
	}
	
	/**
	 * Folders always get the folder icon; files get an icon chosen from their name.
	 */
	public int getIconResId() {
		
		return isDirectory ? R.drawable.ic_file_floder : 
				FileCategoryUtils.getIconResId(name);
	}
	
	public ResourceSource getSource() {
		return source;
	}

	public String getHref() {
		return href;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public boolean isFile() {
		return isFile;
	}

	public long getLength() {
		return length;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public boolean isFavorite() {
		return isFavorite;
	}
	
	public enum ResourceSource {
		Local,
		Router
	}

}

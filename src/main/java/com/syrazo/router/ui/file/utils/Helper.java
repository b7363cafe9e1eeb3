package com.syrazo.router.ui.file.utils;

import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * Helpers of the file screens: sizes as text, names and URLs.
 */
public class Helper {

	/** The pictures handed to ImageViewerActivity. */
	private static java.util.List<com.syrazo.router.fileshare.FileItem> fileItemSet;

	public static void setFileItemSet(java.util.List<com.syrazo.router.fileshare.FileItem> items) {
		fileItemSet = items;
	}

	public static java.util.List<com.syrazo.router.fileshare.FileItem> getFileItemSet() {
		return fileItemSet;
	}

	/** A size in bytes as text, e.g. 1536 gives "1.5KB". */
	public static String formatFromSize(long size) {
		return android.izy.util.FileUtils.makeSizeString(size);
	}

	/** A size in bytes as megabytes, e.g. "1.5M". */
	public static String formatSizeToMB(long size) {
		return new DecimalFormat("0.0#").format(size / 1048576d) + "M";
	}

	/** As formatSizeToMB, but "0.0M" for a size under ignoreSize bytes. */
	public static String formatSizeToMB(long size, double ignoreSize) {
		return size < ignoreSize ? "0.0M" : formatSizeToMB(size);
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Puts str before the name's extension: ("a.mp3", "(1)") gives "a(1).mp3". */
	public static String getNameAppendStr(String name, String str) {
		int dot = name.lastIndexOf('.');
		if (dot <= 0) {
			return name + str;
		}
		return name.substring(0, dot) + str + name.substring(dot);
	}

	/** The folder that holds path: "/a/b/c.txt" and "/a/b/c/" give "/a/b". */
	public static String getParentNameofPath(String path) {
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.substring(0, Math.max(p.lastIndexOf('/'), 0));
	}

	/**
	 * The entries of a router folder: its WebDAV listing without the folder itself (entry 0).
	 * A failed listing throws, so a folder transfer fails rather than finishing empty.
	 */
	public static java.util.List<com.syrazo.router.ui.file.files.FileItemForOperation> GetDataWebdav(String url,
			de.aflx.sardine.Sardine sardine) {
		java.util.List<de.aflx.sardine.DavResource> resources;
		try {
			resources = sardine.list(getURLEncode(url));
		} catch (java.io.IOException e) {
			throw new IllegalStateException("listing failed: " + url, e);
		}
		java.util.List<com.syrazo.router.ui.file.files.FileItemForOperation> items = new java.util.ArrayList<com.syrazo.router.ui.file.files.FileItemForOperation>();
		for (int i = 1; i < resources.size(); i++) {
			de.aflx.sardine.DavResource resource = resources.get(i);
			com.syrazo.router.fileshare.FileItem item = new com.syrazo.router.fileshare.FileItem();
			item.setFileName(resource.getName());
			item.setFilePath(url + resource.getName());
			item.setDirectory(resource.isDirectory());
			item.setFileSize(resource.getContentLength() == null ? 0 : resource.getContentLength());
			item.setLocationType("smb");
			com.syrazo.router.ui.file.files.FileItemForOperation operation = new com.syrazo.router.ui.file.files.FileItemForOperation();
			operation.setFileItem(item);
			items.add(operation);
		}
		return items;
	}

	/**
	 * Encodes each segment of the path of a URL (or of a bare path), keeping the scheme, host and
	 * slashes: "http://h/webdav/a b/录音.amr" gives "http://h/webdav/a%20b/%E5%BD%95%E9%9F%B3.amr".
	 */
	public static String getURLEncode(String url) {
		int start = url.indexOf("://");
		start = start < 0 ? 0 : url.indexOf('/', start + 3);
		if (start < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		String[] segments = url.substring(start).split("/", -1);
		try {
			for (int i = 0; i < segments.length; i++) {
				if (i > 0) {
					sb.append('/');
				}
				sb.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}

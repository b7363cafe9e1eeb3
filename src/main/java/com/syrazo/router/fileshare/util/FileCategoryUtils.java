/*
 * Maps file names to a category, a MIME type and an icon through two extension tables filled once
 * in the static block. Every lookup goes through getExtension, so letter case and folder names in
 * the path do not matter. Unknown or missing extensions fall back to Unknown, the wildcard MIME
 * type and the unknown icon.
 */
package com.syrazo.router.fileshare.util;

import com.syrazo.router.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A file's kind, MIME type and icon, from its name's extension.
 */
public class FileCategoryUtils {

	public enum FileType {
		Audio, Video, Image, Document, Install, Unknown
	}

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	private static final Map<String, FileType> TYPES = new HashMap<String, FileType>();

	/**
	 * Registers each extension under one type. A MIME prefix ending in a slash gets the extension
	 * appended, so audio/ with wav gives audio/wav.
	 */
	private static void add(FileType type, String mimeType, String... extensions) {
		for (String extension : extensions) {
			TYPES.put(extension, type);
			MIME_TYPES.put(extension, mimeType.endsWith("/") ? mimeType + extension : mimeType);
		}
	}

	static {
		// A later add for the same extension would overwrite an earlier one, so the order of this
		// block decides any duplicates.
		add(FileType.Audio, "audio/mpeg", "mp3");
		add(FileType.Audio, "audio/", "wav", "ogg", "flac", "aac", "amr", "wma");
		add(FileType.Audio, "audio/mp4", "m4a");
		add(FileType.Video, "video/", "mp4", "3gp", "avi", "mkv", "flv", "webm");
		add(FileType.Video, "video/x-ms-wmv", "wmv");
		add(FileType.Video, "video/quicktime", "mov");
		add(FileType.Video, "video/mpeg", "mpg", "mpeg");
		add(FileType.Video, "video/x-ms-asf", "rmvb", "rm");
		add(FileType.Image, "image/", "png", "gif", "bmp", "webp");
		add(FileType.Image, "image/jpeg", "jpg", "jpeg");
		add(FileType.Document, "text/plain", "txt", "log");
		add(FileType.Document, "application/pdf", "pdf");
		add(FileType.Document, "application/msword", "doc", "docx");
		add(FileType.Document, "application/vnd.ms-excel", "xls", "xlsx");
		add(FileType.Document, "application/vnd.ms-powerpoint", "ppt", "pptx");
		add(FileType.Install, "application/vnd.android.package-archive", "apk");
	}

	/** The extension in lower case, without the dot; "" when the name has none. */
	public static String getExtension(String name) {
		// A null name gives -1 here, and the first test then returns early without calling
		// lastIndexOf on it.
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// A dot before the last slash belongs to a folder. For example, /data/a.b/readme has no
		// extension, while Song.MP3 gives mp3.
		if (dot < 0 || dot < name.lastIndexOf('/')) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static FileType getFileType(String name) {
		FileType type = TYPES.get(getExtension(name));
		return type == null ? FileType.Unknown : type;
	}

	/** The MIME type; the wildcard type when the extension is not known. */
	public static String getMimeType(String name) {
		String mimeType = MIME_TYPES.get(getExtension(name));
		return mimeType == null ? "*/*" : mimeType;
	}

	public static boolean isDocumentFileType(String name) {
		return getFileType(name) == FileType.Document;
	}

	public static int getIconResId(String name) {
		switch (getFileType(name)) {
		case Audio:
			return R.drawable.ic_file_audio;
		case Video:
			return R.drawable.ic_file_video;
		case Image:
			return R.drawable.ic_file_image;
		case Document:
			return R.drawable.ic_file_document;
		case Install:
			return R.drawable.ic_file_apk;
		default:
			return R.drawable.ic_file_unknown;
		}
	}
}

package android.studio.media;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media types by file extension.
 */
public class MediaFile {

	public static final int FILE_TYPE_NONE = 0;
	public static final int FILE_TYPE_MP4 = 21;
	public static final int FILE_TYPE_M4V = 22;
	public static final int FILE_TYPE_3GPP = 23;
	public static final int FILE_TYPE_3GPP2 = 24;
	public static final int FILE_TYPE_WMV = 25;
	public static final int FILE_TYPE_ASF = 26;
	public static final int FILE_TYPE_MKV = 27;
	public static final int FILE_TYPE_MP2TS = 28;
	public static final int FILE_TYPE_AVI = 29;
	public static final int FILE_TYPE_WEBM = 30;
	public static final int FILE_TYPE_FLV = 31;
	public static final int FILE_TYPE_MOV = 32;
	public static final int FILE_TYPE_MPEG = 33;
	public static final int FILE_TYPE_RMVB = 34;
	private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
	private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_RMVB;

	public static class MediaFileType {
		public final int fileType;
		public final String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}
	}

	private static final MediaFileType NONE = new MediaFileType(FILE_TYPE_NONE, null);
	private static final Map<String, MediaFileType> TYPES = new HashMap<String, MediaFileType>();

	private static void add(String extension, int fileType, String mimeType) {
		TYPES.put(extension, new MediaFileType(fileType, mimeType));
	}

	static {
		add("MP4", FILE_TYPE_MP4, "video/mp4");
		add("M4V", FILE_TYPE_M4V, "video/mp4");
		add("3GP", FILE_TYPE_3GPP, "video/3gpp");
		add("3GPP", FILE_TYPE_3GPP, "video/3gpp");
		add("3G2", FILE_TYPE_3GPP2, "video/3gpp2");
		add("3GPP2", FILE_TYPE_3GPP2, "video/3gpp2");
		add("WMV", FILE_TYPE_WMV, "video/x-ms-wmv");
		add("ASF", FILE_TYPE_ASF, "video/x-ms-asf");
		add("MKV", FILE_TYPE_MKV, "video/x-matroska");
		add("TS", FILE_TYPE_MP2TS, "video/mp2ts");
		add("AVI", FILE_TYPE_AVI, "video/avi");
		add("WEBM", FILE_TYPE_WEBM, "video/webm");
		add("FLV", FILE_TYPE_FLV, "video/x-flv");
		add("MOV", FILE_TYPE_MOV, "video/quicktime");
		add("MPG", FILE_TYPE_MPEG, "video/mpeg");
		add("MPEG", FILE_TYPE_MPEG, "video/mpeg");
		add("RM", FILE_TYPE_RMVB, "video/vnd.rn-realvideo");
		add("RMVB", FILE_TYPE_RMVB, "video/vnd.rn-realvideo");
	}

	/** The type for the path's extension; FILE_TYPE_NONE when it is no known media type. */
	public static MediaFileType getFileType(String path) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot < 0) {
			return NONE;
		}
		MediaFileType type = TYPES.get(path.substring(dot + 1).toUpperCase(Locale.ROOT));
		return type != null ? type : NONE;
	}

	public static boolean isVideoFileType(int fileType) {
		return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
	}
}

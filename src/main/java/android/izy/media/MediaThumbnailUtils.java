package android.izy.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.HashMap;

public class MediaThumbnailUtils {

	private static final int MICRO_SIZE = 96;
	private static final int MINI_MAX = 512;

	/**
	 * A frame of the video at a local path or an http(s) URL, scaled for the kind
	 * (MediaStore.Video.Thumbnails.MICRO_KIND or MINI_KIND); null when no frame can be read.
	 */
	public static Bitmap createVideoThumbnail(String url, int kind) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime(-1);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (bitmap == null) {
			return null;
		}
		if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
			return ThumbnailUtils.extractThumbnail(bitmap, MICRO_SIZE, MICRO_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > MINI_MAX) {
			float scale = MINI_MAX / (float) max;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}
}

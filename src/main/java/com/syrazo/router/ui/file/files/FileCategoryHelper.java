/*
 * Builds one MediaStore query per filter and returns its cursor, never null. Every filter limits
 * the results to paths starting with sdRoot. Music, pictures and videos use their own media
 * tables, any other filter uses the general files table with an extension test, and rows come
 * newest modified first.
 */
package com.syrazo.router.ui.file.files;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the phone's music, pictures, videos and documents through the MediaStore. The cursor
 * holds 0 id, 1 path, 2 size.
 */
public class FileCategoryHelper {

	private static final String[] PROJECTION = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.SIZE };
	private static final String[] DOC_EXTENSIONS = { "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf" };

	private final Context mContext;

	public FileCategoryHelper(Context context) {
		mContext = context;
	}

	public Cursor query(FileManager.FileFilter filter, String sdRoot) {
		Uri uri;
		StringBuilder where = new StringBuilder(MediaStore.MediaColumns.DATA + " LIKE ?");
		String[] args;
		switch (filter) {
		case MUSIC:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			args = new String[] { sdRoot + "%" };
			break;
		case PICTURE:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			args = new String[] { sdRoot + "%" };
			break;
		case VIDEO:
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			args = new String[] { sdRoot + "%" };
			break;
		default:
			uri = MediaStore.Files.getContentUri("external");
			args = new String[DOC_EXTENSIONS.length + 1];
			args[0] = sdRoot + "%";
			where.append(" AND (");
			for (int i = 0; i < DOC_EXTENSIONS.length; i++) {
				where.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA + " LIKE ?");
				args[i + 1] = "%." + DOC_EXTENSIONS[i];
			}
			where.append(")");
			break;
		}
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(uri, PROJECTION, where.toString(), args,
					MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
		} catch (RuntimeException e) {
			// no media provider: nothing found
		}
		// A failed or null query becomes an empty cursor with the same columns, so callers can
		// iterate without a null check.
		return cursor != null ? cursor : new MatrixCursor(PROJECTION);
	}
}

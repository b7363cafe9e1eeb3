package android.studio.provider;

import android.studio.database.sqlite.ICursor;

/**
 * A media store row: its id and file path.
 */
public class MediaInfo {

	private long id;
	private String path;

	public MediaInfo(ICursor cursor) {
		id = cursor.getLong("_id");
		path = cursor.getString("_data");
	}
}

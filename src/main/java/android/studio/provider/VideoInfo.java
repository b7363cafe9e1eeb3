/*
 * Builds a video record from a cursor row and adds nothing to MediaInfo.
 */
package android.studio.provider;

import android.studio.database.sqlite.ICursor;

public class VideoInfo extends MediaInfo {
    public VideoInfo(ICursor cursor) {
        super(cursor);
    }
}

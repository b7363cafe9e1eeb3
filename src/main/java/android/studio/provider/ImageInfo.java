/*
 * Builds an image record from a cursor row and adds nothing to MediaInfo.
 */
package android.studio.provider;

import android.studio.database.sqlite.ICursor;

public class ImageInfo extends MediaInfo {
    public ImageInfo(ICursor cursor) {
        super(cursor);
    }
}

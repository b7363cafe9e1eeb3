/*
 * Builds a media record from a cursor row and also reads the integer "parent" column.
 */
package android.studio.provider;

import android.studio.database.sqlite.ICursor;

public class FileInfo extends MediaInfo {

    private int parent;
    private String mediaType;

    public FileInfo(ICursor cursor) {
        super(cursor);
        parent = cursor.getInt("parent");
    }
}

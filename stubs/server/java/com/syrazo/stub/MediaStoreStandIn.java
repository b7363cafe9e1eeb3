// Stand-in for Android's media provider (MediaStore, content://media/...). On a phone the media
// scanner indexes the storage; here each query walks the storage folder it is given and answers
// the app's own selection over the files found (audio, images or video by extension, or every
// file for content://media/external/file) from an in-memory SQLite table.
package com.syrazo.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "flac", "aac", "amr", "wma", "m4a");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv");

    private File root;
    private SQLiteDatabase db;

    /** The storage the media scanner would index. */
    public MediaStoreStandIn setRoot(File root) {
        this.root = root;
        return this;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT,"
                + " title TEXT, artist TEXT, album TEXT, date_modified INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        List<String> extensions = "audio".equals(kind) ? AUDIO
                : "images".equals(kind) ? IMAGES : "video".equals(kind) ? VIDEO : null;
        // Emptying and refilling the table on every query restarts _id at 1 and ties it to the
        // listing order, whereas Android's media provider keeps a file's _id between queries.
        db.delete("files", null, null);
        if (root != null) {
            scan(root, extensions);
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(File folder, List<String> extensions) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                scan(file, extensions);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (extensions == null || extensions.contains(extension)) {
                ContentValues row = new ContentValues();
                row.put("_data", file.getPath());
                row.put("_size", file.length());
                row.put("_display_name", name);
                row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                // Always "<unknown>" here; Android's media scanner reads the artist from the
                // file's tags.
                row.put("artist", "<unknown>");
                row.put("album", folder.getName());
                row.put("date_modified", file.lastModified() / 1000);
                db.insert("files", null, row);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert, delete and update all throw here, whereas Android's media provider accepts them for
     * its media rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the scanner fills the index");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the scanner fills the index");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the scanner fills the index");
    }
}

/*
 * Fetches network images through the shared Downloader and copies each body into a file under a
 * `picasso` cache directory, then decodes that file. The file name is derived from the request
 * URI, and decoding is scaled to the request size or the screen size. The cache directory is
 * chosen and created once in the constructor, on external storage when it is mounted and internal
 * storage otherwise. `load` depends on it being set. The static `decodeFile` is also used by the
 * local file handler.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.studio.os.BitmapUtils;
import android.studio.os.EnvironmentUtils;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetworkRequestHandlerExtend extends NetworkRequestHandler {
    private static final String DEFAULT_CACHE_DIR = "picasso";
    /**
     * Size in bytes of the copy buffer used by `writeToTempFile`.
     */
    private static int DEFAULT_POOL_SIZE = 8192;

	private final Downloader downloader;
	private final Stats stats;

	private File cacheDir;
	private DisplayMetrics metrics;

	public NetworkRequestHandlerExtend(Context context, Downloader downloader, Stats stats) {
	    	super(downloader, stats);
	    	this.downloader = downloader;
	    	this.stats = stats;
	    	this.metrics = EnvironmentUtils.getResolution(context);
	    	// Must run in the constructor because `load` builds every temp file path from
	    	// `cacheDir`.
	    	createCacheDir(context);
	}

	private void createCacheDir(Context context) {
		File cache;
		String status = Environment.getExternalStorageState();
		boolean hasSDCard = status.equals(Environment.MEDIA_MOUNTED);
		if (hasSDCard) { // 外部存储的cache目录
			cache = context.getExternalCacheDir();
		} else { // 内部存储的cache目录
			cache = context.getCacheDir();
		}
		cacheDir = new File(cache, DEFAULT_CACHE_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Result result = null;
        // Fetches with the network policy stored on the request itself.
        Downloader.Response response = this.downloader.load(request.uri, request.networkPolicy);
        // A null response, or later a null body stream, makes `load` return a null result.
        if (response == null) return result;
	    // A body the downloader served from its own cache counts as DISK, which lets the check
	    // below reuse an existing temp file.
	    Picasso.LoadedFrom loadedFrom = response.cached ? Picasso.LoadedFrom.DISK: Picasso.LoadedFrom.NETWORK;
        InputStream is = response.getInputStream();
	    if (is != null) {
	        // The same URI always maps to the same file name, so a later request finds the earlier
	        // copy.
	        File tempFile = new File(cacheDir, getFilenameForKey(request.uri.toString()));
	        // An existing temp file is reused when the body came from the downloader's cache or
	        // its length is unknown (zero or less); a fresh network body always overwrites it. A copy
	        // that breaks off deletes its partial file, so it is never reused.
	        if ((loadedFrom != Picasso.LoadedFrom.NETWORK || response.getContentLength() <= 0L) && tempFile.exists()) {// 从磁盘获取
	        } else {// 写磁盘
	        	try {
	        		writeToTempFile(request, is, new BufferedOutputStream(new FileOutputStream(tempFile)));
	        	} catch (IOException e) {
	        		tempFile.delete();
	        		throw e;
	        	}
	        }
	        // Closes the body whether it was copied or skipped because the temp file was reused.
	        Utils.closeQuietly(is);
	        int exifOrientation = FileRequestHandler.getFileExifRotation(Uri.fromFile(tempFile));
	        Bitmap fileBitmap = decodeFile(request, tempFile.getPath(), this.metrics.widthPixels, this.metrics.heightPixels);
	        // The result always says DISK and carries the EXIF rotation read from the temp file,
	        // since the bitmap is decoded from that file.
	        result = new Result(fileBitmap, null, Picasso.LoadedFrom.DISK, exifOrientation);
	    }
        return result;
    }

    /**
     * A size is taken from the request only when `hasSize()` is true; otherwise the given display
     * dimensions bound the decode, and `BitmapUtils` does the scaling.
     */
    public static Bitmap decodeFile(Request data, String filePath, int displayWidth, int displayHeight) {
        Bitmap bitmap = null;
        int targetWidth = data.hasSize() ? data.targetWidth: displayWidth;
        int targetHeight = data.hasSize() ? data.targetHeight: displayHeight;
	    bitmap = BitmapUtils.scaledBitmap(filePath, targetWidth, targetHeight);
        return bitmap;
    }

    /**
     * Copies the stream in 8192-byte chunks until `read` returns -1, writing only the bytes
     * actually read. It flushes, and always closes the output while ignoring a failure on close;
     * the input stays open for the caller.
     */
    private void writeToTempFile(Request data, InputStream is, OutputStream out) throws FileNotFoundException, IOException {
        try {
        	byte tmp[] = new byte[DEFAULT_POOL_SIZE];
            for (;;) {
            	int read = is.read(tmp);
                if (read == -1) {
                	break;
                }
                out.write(tmp, 0, read);
            }
			out.flush();
		} finally {
		   try {
		       out.close();
		   } catch (IOException e) {}
		}
	}

    /**
     * Splits the key in half, hashes each half and joins the two hash values with a `.~temp`
     * suffix. For example, "abcd" gives "3105" and "3169", so the name is "31053169.~temp". For an
     * odd length the second half is one character longer.
     */
    private static String getFilenameForKey(String key) {
        int firstHalfLength = key.length() / 2;
        String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
        localFilename = localFilename + String.valueOf(key.substring(firstHalfLength).hashCode());
        return localFilename + ".~temp";
    }
}

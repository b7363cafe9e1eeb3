/*
 * Loads local files for Picasso by choosing among three paths from the file path: video files get
 * a system video thumbnail, `.apk` archives get their application icon, and anything else is
 * decoded as an image. The image path reuses `NetworkRequestHandlerExtend.decodeFile`. That call
 * bounds decoding by the request's target size, or by the screen resolution captured at
 * construction when the request has no size. Every result is reported as loaded from DISK.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.studio.media.MediaFile;
import android.studio.os.BitmapUtils;
import android.studio.os.EnvironmentUtils;
import android.util.DisplayMetrics;

import java.io.IOException;

public class FileRequestHandlerExtend extends FileRequestHandler {
	
	/**
	 * Screen resolution read once in the constructor; it is the fallback decode bound when a
	 * request has no target size.
	 */
	private DisplayMetrics metrics;
	
	FileRequestHandlerExtend(Context context) {
	    super(context);
	    metrics = EnvironmentUtils.getResolution(context);
	}
	
	@Override
	public Result load(Request request, int networkPolicy) throws IOException {
	    String path = request.uri.getPath();
	    boolean isVideo = isVideoFile(path);
	    Result result;
	    if (isVideo) {
	        // Maps the request's target width and height to a thumbnail kind.
	        MediaStoreRequestHandler.PicassoKind picassoKind = MediaStoreRequestHandler.getPicassoKind(request.targetWidth, request.targetHeight);
	        // The FULL kind is replaced with `MINI_KIND`, while other kinds pass their own
	        // `androidKind` through, so a large target still gets at most a mini video thumbnail.
	        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, picassoKind == MediaStoreRequestHandler.PicassoKind.FULL ? MediaStore.Video.Thumbnails.MINI_KIND : picassoKind.androidKind);
	        result = new Result(bitmap, null, Picasso.LoadedFrom.DISK, getFileExifRotation(request.uri));
	    } else if (path.toLowerCase().endsWith(".apk")) {
	        result = new Result(getApkIcon(context, path), Picasso.LoadedFrom.DISK);
	    } else {
	        // Example: a request resized to 200x100 decodes within 200x100, while an unsized one
	        // on a 1080x1920 screen decodes within 1080x1920.
	        Bitmap bitmap = NetworkRequestHandlerExtend.decodeFile(request, request.uri.getPath(), this.metrics.widthPixels, this.metrics.heightPixels);
	        result = new Result(bitmap, Picasso.LoadedFrom.DISK);
	    }
	    return result;
	}
	
	/**
	 * Reads the package info of an archive that need not be installed and converts its application
	 * icon to a bitmap through a canvas.
	 */
	public static Bitmap getApkIcon(Context ctx, String apkpath) {  
	    Drawable icon = null;  
	    PackageManager pm = ctx.getPackageManager();    
	    PackageInfo info = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);  
	    if(info != null){  
	        // Points the archive's application info at the file itself, so the package manager can
	        // read the icon from it.
	        info.applicationInfo.publicSourceDir = apkpath;  
	        icon = pm.getApplicationIcon(info.applicationInfo);
	        return BitmapUtils.drawableToBitmapByCanvas(icon);
	    }  
	    return BitmapUtils.drawableToBitmapByCanvas(icon);
	}

    private boolean isVideoFile(String filePath) {
        MediaFile.MediaFileType fileType = MediaFile.getFileType(filePath);
        return MediaFile.isVideoFileType(fileType.fileType);
    }
}

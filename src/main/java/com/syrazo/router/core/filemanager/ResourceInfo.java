/*
 * Base wrapper for a local file offered for flash transfer. It reads the name and size live from
 * the File and can open the file in an outside viewer.
 */
package com.syrazo.router.core.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.Toast;

import com.syrazo.router.fileshare.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * A file on the phone offered for flash transfer.
 */
public class ResourceInfo {

	protected final File file;

	public ResourceInfo(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		// Subclasses may override this; ApkResourceInfo returns the app label.
		return file.getName();
	}

	public long getSize() {
		// Read from disk on every call; File.length gives 0 for a missing file.
		return file.length();
	}

	/** Opens the resource with the app the system picks for its type. */
	public static void doOpenFile(Context context, ResourceInfo info, List<ResourceInfo> list) {
		// The viewer reads the file through its file:// address.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		try {
			context.startActivity(FileUtils.openFile(info.getFile().getPath(), Uri.fromFile(info.getFile())));
		} catch (ActivityNotFoundException e) {
			// When no app can handle the file, a short toast is shown instead of letting the
			// exception escape.
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}

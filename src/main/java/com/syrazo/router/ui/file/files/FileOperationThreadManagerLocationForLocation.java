/*
 * Implements the storage primitives with java.io.File on the phone's file system, so the base
 * class's jobs run directly on local paths. Copy and delete walk folders recursively, a move tries
 * a rename and falls back to copy then delete, and copying checks the shared cancel flag between
 * buffers.
 */
package com.syrazo.router.ui.file.files;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** File operations between folders of the phone. */
public class FileOperationThreadManagerLocationForLocation extends FileOperationThreadManager {

	public FileOperationThreadManagerLocationForLocation(Context context, Handler handler) {
		super(context, handler);
	}

	public FileOperationThreadManagerLocationForLocation(Context context, List<FileItemForOperation> items,
			Handler handler) {
		super(context, items, handler);
	}

	@Override
	protected boolean exists(String path) {
		return new File(path).exists();
	}

	@Override
	protected void makeDirectory(String path) throws IOException {
		File dir = new File(path);
		// mkdirs also creates missing parents; when it fails, READ_ONLY is reported only if the
		// parent exists and can't be written, else FAILED.
		if (!dir.mkdirs()) {
			File parent = dir.getParentFile();
			throw new OperationException(parent != null && parent.exists() && !parent.canWrite() ? READ_ONLY : FAILED);
		}
	}

	@Override
	protected void deleteItem(String path) throws IOException {
		File file = new File(path);
		// Children go first because File.delete removes only empty folders; listFiles returns null
		// for a plain file, which skips the loop.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteItem(child.getPath());
			}
		}
		if (!file.delete()) {
			throw new OperationException(file.getParentFile() != null && !file.getParentFile().canWrite() ? READ_ONLY
					: FAILED);
		}
	}

	@Override
	protected void copyItem(String source, String dest, boolean isDirectory) throws IOException {
		File from = new File(source);
		File to = new File(dest);
		if (from.isDirectory()) {
			makeDirectory(dest);
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					// Each child's target is built under the new folder, and the child's own type
					// decides whether this recurses.
					copyItem(child.getPath(), new File(to, child.getName()).getPath(), child.isDirectory());
				}
			}
			return;
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					// Checked once per 8 KB block, so a cancel stops even a large file part way;
					// the partly written target stays in place.
					if (isCanceled()) {
						throw new IOException("canceled");
					}
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Gives the copy the source's modification time; folders never get here because of the
		// early return.
		to.setLastModified(from.lastModified());
	}

	@Override
	protected void moveItem(String source, String dest) throws IOException {
		File from = new File(source);
		// renameTo can fail, for example across mount points; the fallback then copies and deletes
		// the source, so a cut still ends with the source removed.
		if (!from.renameTo(new File(dest))) {
			copyItem(source, dest, from.isDirectory());
			deleteItem(source);
		}
	}
}

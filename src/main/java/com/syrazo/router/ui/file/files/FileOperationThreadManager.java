/*
 * Base for new-folder, rename, delete and paste jobs on one kind of storage: subclasses supply the
 * five storage primitives, and this class orders them on a fresh thread per job and turns every
 * outcome into a Handler message. Any IOException from a primitive ends the job, and reasonOf maps
 * it to a reason code. Pasting takes two calls: preparePaste records target and mode and sends the
 * count, then beginPaste runs with the chosen clash rule. Delete and paste work on a copy of
 * mItems taken at their start and stop between items once setCanceled(true) is seen.
 */
package com.syrazo.router.ui.file.files;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrazo.router.fileshare.FileItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs file operations on a worker thread and reports to the caller's Handler:
 * new folder 10 (data newname, newpath) / rename 100 (data newname, newpath) or 20 (arg1 reason);
 * delete 1000000 (arg1 total), 20000 (arg1 percent, arg2 done), 10000 (data curr_name) or 30000;
 * paste 100000 (arg1 total), 3000 (arg1 percent, obj currPos/percentage), 2000 or 4000;
 * cancelled 5000. Reasons in arg1: 0 failed, 1 not found, 2 read-only (data curr_name),
 * 3 invalid name, 4 name exists, 6 into itself, 8 no space left.
 */
public abstract class FileOperationThreadManager {

	/**
	 * beginPaste treats UNKOWN as no choice made, so a clash then fails with NAME_EXISTS.
	 */
	public enum CopyOperation {
		UNKOWN, OVERWRITE, SKIP, RENAME
	}

	public static final int NEW_FOLDER_SUCCEED = 10;
	public static final int RENAME_SUCCEED = 100;
	public static final int OPERATION_FAILED = 20;
	public static final int DELETE_START = 1000000;
	public static final int DELETE_PROGRESS = 20000;
	public static final int DELETE_SUCCEED = 10000;
	public static final int DELETE_FAILED = 30000;
	public static final int PASTE_START = 100000;
	public static final int PASTE_PROGRESS = 3000;
	public static final int PASTE_SUCCEED = 2000;
	public static final int PASTE_FAILED = 4000;
	public static final int CANCELED = 5000;

	public static final int FAILED = 0;
	public static final int NOT_FOUND = 1;
	public static final int READ_ONLY = 2;
	public static final int INVALID_NAME = 3;
	public static final int NAME_EXISTS = 4;
	public static final int INTO_ITSELF = 6;
	public static final int NO_SPACE = 8;

	/** An operation refused for one of the reasons above. */
	protected static class OperationException extends IOException {
		private static final long serialVersionUID = 1L;
		/**
		 * Read by reasonOf; extending IOException lets primitives throw it through the same catch
		 * as real I/O errors.
		 */
		final int reason;

		OperationException(int reason) {
			super("reason " + reason);
			this.reason = reason;
		}
	}

	protected final Context mContext;
	protected final Handler mHandler;
	/**
	 * The list passed in is kept, not copied, so the caller can still change it until a delete or
	 * paste takes its snapshot.
	 */
	protected final List<FileItemForOperation> mItems;
	/**
	 * Volatile because the UI thread sets it while workers poll it between items and, in the local
	 * storage, between copy buffers.
	 */
	private volatile boolean mCanceled;
	/**
	 * Set by preparePaste and read once when beginPaste starts; beginPaste without a prior
	 * preparePaste sees null here.
	 */
	private String mDestFolder;
	private boolean mCut;

	public FileOperationThreadManager(Context context, Handler handler) {
		this(context, new ArrayList<FileItemForOperation>(), handler);
	}

	public FileOperationThreadManager(Context context, List<FileItemForOperation> items, Handler handler) {
		mContext = context;
		mItems = items;
		mHandler = handler;
	}

	public void setCanceled(boolean canceled) {
		mCanceled = canceled;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	// ---- what each storage does ----

	protected abstract boolean exists(String path) throws IOException;

	protected abstract void makeDirectory(String path) throws IOException;

	protected abstract void deleteItem(String path) throws IOException;

	protected abstract void copyItem(String source, String dest, boolean isDirectory) throws IOException;

	protected abstract void moveItem(String source, String dest) throws IOException;

	/** Path of a child called name in folder (folders end with "/"). */
	protected String child(String folder, String name, boolean isDirectory) {
		// Puts exactly one slash between folder and name, plus a trailing one for folders; e.g.
		// (/sd/a, b, true) gives /sd/a/b/ and (/sd/a/, c.txt, false) gives /sd/a/c.txt.
		String parent = folder.endsWith("/") ? folder : folder + "/";
		return parent + name + (isDirectory ? "/" : "");
	}

	protected static String trimSlash(String path) {
		// Drops one trailing slash but keeps a lone /; e.g. /sd/a/ becomes /sd/a.
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	static boolean validName(String name) {
		// Rejects null, blank, . and .., and any name holding one of \ / : * ? " < > |; the check
		// runs on the name as given, while callers then use its trimmed form.
		return name != null && name.trim().length() > 0 && !name.matches(".*[\\\\/:*?\"<>|].*")
				&& !name.equals(".") && !name.equals("..");
	}

	/**
	 * OperationException keeps its own reason and FileNotFoundException means NOT_FOUND; any other
	 * error is NO_SPACE only when its message mentions ENOSPC or No space, else FAILED.
	 * String.valueOf turns a null message into text, so the checks never see null.
	 */
	private static int reasonOf(IOException e) {
		if (e instanceof OperationException) {
			return ((OperationException) e).reason;
		}
		if (e instanceof FileNotFoundException) {
			return NOT_FOUND;
		}
		String message = String.valueOf(e.getMessage());
		return message.contains("ENOSPC") || message.contains("No space") ? NO_SPACE : FAILED;
	}

	private void send(int what, int arg1, int arg2, Bundle data) {
		Message msg = mHandler.obtainMessage(what, arg1, arg2);
		if (data != null) {
			msg.setData(data);
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Takes key, value pairs; a trailing key without a value is ignored, e.g. (a, 1, b) stores
	 * only a.
	 */
	private static Bundle bundle(String... pairs) {
		Bundle b = new Bundle();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			b.putString(pairs[i], pairs[i + 1]);
		}
		return b;
	}

	// ---- operations ----

	public void newFolder(final String parent, final String name) {
		// The trimmed name goes into the path and the success reply, while a failure reports the
		// name as given.
		new Thread("newFolder") {
			@Override
			public void run() {
				try {
					if (!validName(name)) {
						throw new OperationException(INVALID_NAME);
					}
					String path = child(parent, name.trim(), true);
					// Checked before creating, so an existing folder or file of that name gives
					// NAME_EXISTS instead of a storage error.
					if (exists(path)) {
						throw new OperationException(NAME_EXISTS);
					}
					makeDirectory(path);
					send(NEW_FOLDER_SUCCEED, 0, 0, bundle("newname", name.trim(), "newpath", path));
				} catch (IOException e) {
					send(OPERATION_FAILED, reasonOf(e), 0, bundle("curr_name", name));
				}
			}
		}.start();
	}

	public void rename(final FileItem item, final String newName) {
		new Thread("rename") {
			@Override
			public void run() {
				try {
					if (!validName(newName)) {
						throw new OperationException(INVALID_NAME);
					}
					String source = item.getFilePath();
					// The parent is cut from the path without its trailing slash; e.g. /sd/a/old/
					// gives /sd/a/old, then /sd/a/, and renaming to new yields /sd/a/new/.
					String parent = trimSlash(source);
					parent = parent.substring(0, parent.lastIndexOf('/') + 1);
					String dest = child(parent, newName.trim(), item.isDirectory());
					if (exists(dest)) {
						throw new OperationException(NAME_EXISTS);
					}
					moveItem(source, dest);
					send(RENAME_SUCCEED, 0, 0, bundle("newname", newName.trim(), "newpath", dest));
				} catch (IOException e) {
					send(OPERATION_FAILED, reasonOf(e), 0, bundle("curr_name", item.getFileName()));
				}
			}
		}.start();
	}

	public void beginDelete() {
		// Snapshot of the items, so changes to mItems after this call don't affect the running
		// delete.
		final List<FileItemForOperation> items = new ArrayList<FileItemForOperation>(mItems);
		// Sent from the calling thread before the worker starts, so the count always arrives
		// before any progress.
		send(DELETE_START, items.size(), 0, null);
		new Thread("delete") {
			@Override
			public void run() {
				// name and done outlive the loop so that a failure reports the item it stopped on
				// and how many were already deleted.
				String name = "";
				int done = 0;
				try {
					for (FileItemForOperation op : items) {
						if (mCanceled) {
							send(CANCELED, 0, 0, null);
							return;
						}
						FileItem item = op.getFileItem();
						name = item.getFileName();
						// A missing item stops the whole batch; items deleted before it stay
						// deleted.
						if (!exists(item.getFilePath())) {
							throw new OperationException(NOT_FOUND);
						}
						deleteItem(item.getFilePath());
						done++;
						// Integer percent of items done; e.g. 3 items give 33, 66, 100.
						send(DELETE_PROGRESS, done * 100 / items.size(), done, null);
					}
					// The name is sent back only when exactly one item was deleted; otherwise it
					// is empty.
					send(DELETE_SUCCEED, 0, 0, bundle("curr_name", items.size() == 1 ? name : ""));
				} catch (IOException e) {
					send(DELETE_FAILED, reasonOf(e), done, bundle("curr_name", name));
				}
			}
		}.start();
	}

	/**
	 * Sets where a paste goes and whether it moves; then tells the Handler the count (100000),
	 * whose answer is beginPaste.
	 */
	public void preparePaste(String destFolder, boolean cut) {
		mDestFolder = destFolder;
		mCut = cut;
		send(PASTE_START, mItems.size(), 0, null);
	}

	/** On a name already in the folder: UNKOWN fails (4), SKIP skips, OVERWRITE replaces, RENAME numbers. */
	public void beginPaste(final CopyOperation onClash) {
		// Items, target and mode are read once here, so a later preparePaste or list change can't
		// alter a running paste.
		final List<FileItemForOperation> items = new ArrayList<FileItemForOperation>(mItems);
		final String destFolder = mDestFolder;
		final boolean cut = mCut;
		new Thread("paste") {
			@Override
			public void run() {
				String name = "";
				int done = 0;
				try {
					for (FileItemForOperation op : items) {
						if (mCanceled) {
							send(CANCELED, 0, 0, null);
							return;
						}
						FileItem item = op.getFileItem();
						name = item.getFileName();
						String source = item.getFilePath();
						if (!exists(source)) {
							throw new OperationException(NOT_FOUND);
						}
						String dest = child(destFolder, name, item.isDirectory());
						// Both sides get one trailing slash before the prefix test: folder /sd/a
						// pasted into /sd/a/b gives /sd/a/b/a/, which starts with /sd/a/ and is
						// refused, while a target of /sd/ab gives /sd/ab/a/, which doesn't.
						if (item.isDirectory() && child(trimSlash(dest), "", false).startsWith(child(trimSlash(source), "", false))) {
							throw new OperationException(INTO_ITSELF);
						}
						boolean skip = false;
						if (exists(dest)) {
							// Reached for a file pasted into its own folder: a cut there is
							// refused as INTO_ITSELF and a copy as NAME_EXISTS, whatever onClash
							// says.
							if (trimSlash(dest).equals(trimSlash(source))) {
								throw new OperationException(cut ? INTO_ITSELF : NAME_EXISTS);
							}
							switch (onClash) {
							case SKIP:
								skip = true;
								break;
							case OVERWRITE:
								// The existing target is removed before the copy or move starts.
								deleteItem(dest);
								break;
							case RENAME:
								dest = freeName(destFolder, name, item.isDirectory());
								break;
							default:
								throw new OperationException(NAME_EXISTS);
							}
						}
						if (!skip) {
							if (cut) {
								moveItem(source, dest);
							} else {
								copyItem(source, dest, item.isDirectory());
							}
						}
						// A skipped item still counts as done, so progress reaches 100 percent.
						done++;
						Bundle progress = bundle("currPos", done + "/" + items.size(), "percentage",
								done * 100 / items.size() + "%");
						// Built by hand instead of through send because the texts travel as the
						// message object, not as data; e.g. 2 of 5 gives arg1 40, currPos 2/5 and
						// percentage 40%.
						Message msg = mHandler.obtainMessage(PASTE_PROGRESS, done * 100 / items.size(), 0, progress);
						mHandler.sendMessage(msg);
					}
					send(PASTE_SUCCEED, 0, 0, null);
				} catch (IOException e) {
					send(PASTE_FAILED, reasonOf(e), done, bundle("curr_name", name));
				}
			}
		}.start();
	}

	/** "a.txt" -> "a(2).txt", "a(3).txt" ... until free. */
	private String freeName(String folder, String name, boolean isDirectory) throws IOException {
		// Folders are never split at a dot, nor are names whose only dot comes first: file .cfg
		// becomes .cfg(2), folder v1.0 becomes v1.0(2), file a.tar.gz becomes a.tar(2).gz. The
		// loop has no upper bound and ends only when exists reports a free path.
		int dot = isDirectory ? -1 : name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		for (int n = 2;; n++) {
			String path = child(folder, base + "(" + n + ")" + ext, isDirectory);
			if (!exists(path)) {
				return path;
			}
		}
	}
}

/*
 * Runs a listing on a worker thread and hands its result to the main thread in one batch. query
 * bumps mQueryId, calls queryStart, then picks queryLocal or queryRouter by fileType; deliver
 * appends each row to the shared FileItemSet, reports it, and ends with either a CloundState or
 * queryFinished. Only the newest query's result is applied, so an older listing that finishes late
 * is dropped. Separately, setFilesFor keeps the copy or cut selection that a later paste reads.
 */
package com.syrazo.router.ui.file.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.core.IResource.ResourceSort;
import com.syrazo.router.core.LocalResource;
import com.syrazo.router.core.ResourceInfo;
import com.syrazo.router.fileshare.FavoriteDbHelper;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.service.webdav.cache.CacheManager2;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineException;
import de.aflx.sardine.SardineFactory;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists files into a FileItemSet: phone folders, media categories, favourites and search through
 * LocalResource ("location"), router folders over WebDAV and router categories from the router
 * file index ("smb"). The query runs on a worker; the listener hears of it on the main thread.
 */
public class FileManager {

	/**
	 * FAVO and SEARCH are handled only by queryLocal; in queryRouter any filter other than ALL,
	 * MUSIC, PICTURE or VIDEO falls through to the document list.
	 */
	public enum FileFilter {
		ALL, MUSIC, PICTURE, VIDEO, DOC, FAVO, SEARCH
	}

	public enum FilesFor {
		NONE, COPY, CUT, DELETE
	}

	public enum ViewMode {
		LISTVIEW, GRIDVIEW
	}

	public interface OnWhichOperation {
		void whichOperation(FilesFor filesFor, int num);
	}

	public interface OnFileSetUpdated {
		enum CloundState {
			WifiNotConnected, UsbNotMount, DiskReadFailure, FileNotFound
		}

		void queryStart();

		void cloundState(CloundState cloundState);

		void uploadCloud(boolean uploadcloud);

		void queryMatched(FileItemForOperation item);

		void queryFinished();
	}

	private final Context mContext;
	private final FileItemSet mData;
	/**
	 * Bound to the main looper, so deliver's runnable and every listener call made from it run on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnFileSetUpdated mOnFileSetUpdated;
	private OnWhichOperation mOnWhichOperation;
	private FilesFor mFilesFor = FilesFor.NONE;
	/**
	 * The copy or cut selection; it is replaced wholesale by each setFilesFor and handed out live
	 * by getMarkedItems.
	 */
	private final List<FileItemForOperation> mMarked = new ArrayList<FileItemForOperation>();
	/**
	 * Number of the newest query: each call takes the next number, and deliver drops any result
	 * whose number is no longer current.
	 */
	private int mQueryId;

	public FileManager(Context context, FileItemSet data) {
		mContext = context;
		mData = data;
	}

	public void setOnFileSetUpdated(OnFileSetUpdated l) {
		mOnFileSetUpdated = l;
	}

	public void setOnWhichoperation(OnWhichOperation l) {
		mOnWhichOperation = l;
	}

	/** Marks items for a later paste (copy or cut) and tells the listener how many. */
	public void setFilesFor(FilesFor filesFor, List<FileItemForOperation> items) {
		mFilesFor = filesFor;
		// Clearing before addAll drops the earlier selection instead of merging it; an empty list
		// leaves nothing marked and reports 0.
		mMarked.clear();
		mMarked.addAll(items);
		if (mOnWhichOperation != null) {
			mOnWhichOperation.whichOperation(filesFor, items.size());
		}
	}

	public FilesFor getFilesFor() {
		return mFilesFor;
	}

	public List<FileItemForOperation> getMarkedItems() {
		return mMarked;
	}

	/**
	 * @param path folder (path or URL), or the search root for SEARCH
	 * @param fileType "location" or "smb"
	 */
	public void query(final String path, final FileFilter filter, final String searchtext, final String fileType) {
		// Taken before the worker starts, so starting query 4 while query 3 still runs makes 3
		// stale; if 3 then finishes last, its rows are ignored.
		final int queryId = ++mQueryId;
		if (mOnFileSetUpdated != null) {
			mOnFileSetUpdated.queryStart();
		}
		new Thread("FileManager.query") {
			@Override
			public void run() {
				List<FileItemForOperation> items = new ArrayList<FileItemForOperation>();
				// Stays null on success; queryRouter returns a state only when it gives up, and
				// queryLocal never sets one.
				OnFileSetUpdated.CloundState state = null;
				if (FileItem.FTYPE_SMB.equals(fileType)) {
					state = queryRouter(path, filter, items);
				} else {
					queryLocal(path, filter, searchtext, items);
				}
				// The worker never touches mData itself; all writes to the set happen in deliver
				// on the main thread.
				deliver(queryId, items, state);
			}
		}.start();
	}

	private void deliver(final int queryId, final List<FileItemForOperation> items,
			final OnFileSetUpdated.CloundState state) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A newer query has started since this one, so its rows and its end signal are
				// discarded without any callback.
				if (queryId != mQueryId) {
					return;
				}
				// Rows are added in listing order and each is announced right after it is added,
				// so queryMatched sees the set already holding it.
				for (FileItemForOperation item : items) {
					mData.add(item);
					if (mOnFileSetUpdated != null) {
						mOnFileSetUpdated.queryMatched(item);
					}
				}
				if (mOnFileSetUpdated != null) {
					// The end is reported once: a failure state takes the place of queryFinished.
					// A failed router query brings no rows, because queryRouter returns before
					// adding any.
					if (state != null) {
						mOnFileSetUpdated.cloundState(state);
					} else {
						mOnFileSetUpdated.queryFinished();
					}
				}
			}
		});
	}

	/**
	 * Lists phone storage through LocalResource with the search text and the favourite paths, so
	 * fileToFileItem can flag each row as a favourite; ResourceSort.None keeps LocalResource's own
	 * order.
	 */
	private void queryLocal(String path, FileFilter filter, String searchtext, List<FileItemForOperation> items) {
		LocalResource resource = new LocalResource(mContext);
		resource.setSearchtext(searchtext);
		FavoriteDbHelper db = new FavoriteDbHelper(mContext, null);
		List<String> favos = db.findAll();
		// Favourites are read once per query, and the helper is closed before the possibly long
		// listing starts.
		db.close();
		for (ResourceInfo info : resource.list(path, filter, ResourceSort.None)) {
			items.add(resource.fileToFileItem(info.getFile(), favos));
		}
	}

	/**
	 * Checks in order: no system info means no connection, then an unmounted disk, then the
	 * listing itself; the first failing check ends the query with its state and no rows.
	 */
	private OnFileSetUpdated.CloundState queryRouter(String url, FileFilter filter, List<FileItemForOperation> items) {
		RouterInfo routerInfo = RouterApplication.getInstance().getRouterInfo();
		GetSysInfo sysInfo = routerInfo == null ? null : routerInfo.getGetSysInfo();
		if (sysInfo == null) {
			return OnFileSetUpdated.CloundState.WifiNotConnected;
		}
		if (!sysInfo.isDiskMount()) {
			return OnFileSetUpdated.CloundState.UsbNotMount;
		}
		String root = sysInfo.getWebdavRootUrl();
		List<DavResource> resources;
		if (filter == FileFilter.ALL) {
			try {
				Sardine sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
				resources = sardine.list(url);
				// The first entry of a WebDAV listing is the listed folder itself; removing it
				// leaves only the children.
				resources.remove(0);
				for (DavResource resource : resources) {
					// Each entry's href is adjusted against the WebDAV root through CacheManager2
					// before toFileItem builds paths from it.
					CacheManager2.restDavResourceHref(root, resource);
				}
			} catch (SardineException e) {
				// A 404 means the folder is gone and any other HTTP error counts as a disk read
				// failure, while a plain IOException below is taken as a lost connection.
				return e.getStatusCode() == HttpStatus.SC_NOT_FOUND ? OnFileSetUpdated.CloundState.FileNotFound
						: OnFileSetUpdated.CloundState.DiskReadFailure;
			} catch (IOException e) {
				return OnFileSetUpdated.CloundState.WifiNotConnected;
			}
		} else {
			// Category lists come from the router file index instead of a live WebDAV listing, so
			// no WebDAV login is made on this branch.
			IResourceCache cache = RouterApplication.getResourceCache();
			if (filter == FileFilter.MUSIC) {
				resources = cache.getMusicList();
			} else if (filter == FileFilter.PICTURE) {
				resources = cache.getImageList();
			} else if (filter == FileFilter.VIDEO) {
				resources = cache.getVideoList();
			} else {
				resources = cache.getDocumentList();
			}
		}
		for (DavResource resource : resources) {
			// Names starting with a dot are left out, both for folder listings and for categories.
			if (!resource.getName().startsWith(".")) {
				items.add(toFileItem(root, resource));
			}
		}
		return null;
	}

	/** A router entry; its path is the decoded full URL, folders ending in "/". */
	public static FileItemForOperation toFileItem(String webdavRoot, DavResource resource) {
		URI root = URI.create(webdavRoot);
		String base = root.getScheme() + "://" + root.getRawAuthority() + (root.getPath() == null ? "" : root.getPath());
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String path = base + resource.getPath();
		if (resource.isDirectory() && !path.endsWith("/")) {
			path = path + "/";
		}
		FileItem item = new FileItem();
		item.setLocationType(FileItem.FTYPE_SMB);
		item.setFileName(resource.getName());
		item.setExtraName(resource.isDirectory() ? "folder" : FileItemForOperation.extension(resource.getName()));
		item.setFilePath(path);
		item.setDirectory(resource.isDirectory());
		Long length = resource.getContentLength();
		// Folders, and files whose length is unknown, get size -1; a missing modification date
		// becomes 0 on the next line.
		item.setFileSize(resource.isDirectory() || length == null ? -1 : length);
		item.setModifyDate(resource.getModified() == null ? 0 : resource.getModified().getTime());
		// Router entries are always marked readable and writable; a refusal shows up only when an
		// operation gets an HTTP error.
		item.setCanRead(true);
		item.setCanWrite(true);
		FileItemForOperation op = new FileItemForOperation();
		op.setFileItem(item);
		return op;
	}
}

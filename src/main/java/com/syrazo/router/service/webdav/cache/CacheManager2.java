/*
 * Keeps an in-memory map from decoded WebDAV URLs to DavResource entries for one router, filled by
 * a background CacheThreadQueue crawl whose progress, success and failure messages come back
 * through the AsyncHandler message loop and are passed on to an ICacheNotifyObservers. Every query
 * (directory listing, image, audio, video, document and recording lists) scans the whole map and
 * matches on parent URL, file type or extension. startCacheThread cancels any earlier crawl and
 * empties the map before a new crawl begins. Entries are adjusted by reflection on DavResource's
 * private href and modified fields, so cached paths are relative to the WebDAV root and camera
 * files carry the time encoded in their names.
 */
package com.syrazo.router.service.webdav.cache;

import android.izy.os.AsyncHandler;
import android.izy.util.URLUtils;
import android.os.Message;
import android.util.Log;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.service.webdav.ICacheNotifyObservers;
import com.syrazo.router.service.webdav.IResourceCache;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheManager2 extends AsyncHandler implements IResourceCache {
	final static String TAG = CacheManager2.class.getSimpleName();
	private ICacheNotifyObservers cacheService;
	private RouterInfo routerInfo;
	private CacheThreadQueue queueThread;
	private boolean cacheCompleted = false;
	/**
	 * Keys are URLs passed through URLUtils.decodeURI; list, updateCache and removeCache decode
	 * their argument the same way before lookup, so encoded and decoded forms of a URL reach the
	 * same entry.
	 */
	private Map<String, DavResource> resourceMap = new HashMap<String, DavResource>();
	/**
	 * Message codes that handleMessage dispatches on; progress and failure messages carry an
	 * Object array as payload.
	 */
	protected final static int PROGRESS_MESSAGE = 1;
	protected final static int SUCCESS_MESSAGE = 2;
	protected final static int FAILURE_MESSAGE = 3;

	public CacheManager2(ICacheNotifyObservers cacheService, RouterInfo routerInfo) {
		this.cacheService = cacheService;
		this.routerInfo = routerInfo;
	}

	public void startCacheThread() {
		// The old crawl is cancelled and the map emptied before the new thread starts, so the new
		// crawl fills an empty map; the flag stays false until handleSuccessMessage sets it.
		stopCacheThread();
		removeAllCache();
		cacheCompleted = false;
		queueThread = new CacheThreadQueue(this, routerInfo);
		queueThread.start();
	}

	public void stopCacheThread() {
		if (queueThread != null) {
			queueThread.cancel();
		}
	}

	public void onDestroy() {
		stopCacheThread();
		removeAllCache();
	}
	
	@Override
	public RouterInfo getRouterInfo() {
		return this.routerInfo;
	}

	@Override
	public boolean isCacheCompleted() {
		return cacheCompleted;
	}

	public void setCacheCompleted(boolean cacheCompleted) {
		this.cacheCompleted = cacheCompleted;
	}

	@Override
	public List<DavResource> getResourceAll() {
		return new ArrayList<DavResource>(resourceMap.values());
	}

	@Override
	public List<DavResource> list(String webdavurl) {
		// A directory yields its direct children, found by comparing each key's parent URI with
		// the URL; a file yields itself; an unknown URL yields an immutable empty list.
		webdavurl = URLUtils.decodeURI(webdavurl);
		DavResource resource = resourceMap.get(webdavurl);
		List<DavResource> results;
		if (resource == null) {
			results = Collections.emptyList();
		} else {
			results = new ArrayList<DavResource>();
			if (resource.isDirectory()) {
				for (Map.Entry<String, DavResource> entry : resourceMap.entrySet()) {
					String parentURL = URLUtils.getParentURI(entry.getKey());
					if (webdavurl.equals(parentURL)) {
						results.add(entry.getValue());
					}
				}
			} else {
				results.add(resource);
			}
		}
		return results;
	}

	@Override
	public List<DavResource> getImageList() {
		// Images and videos are sorted newest first; music and documents keep the HashMap's
		// unspecified iteration order.
		List<DavResource> results = findCategoryList(FileCategoryUtils.FileType.Image);
		sortModifiedDesc(results);
		return results;
	}

	@Override
	public List<DavResource> getMusicList() {
		List<DavResource> results = findCategoryList(FileCategoryUtils.FileType.Audio);
		return results;
	}

	@Override
	public List<DavResource> getVideoList() {
		List<DavResource> results = findCategoryList(FileCategoryUtils.FileType.Video);
		sortModifiedDesc(results);
		return results;
	}

	@Override
	public List<DavResource> getDocumentList() {
		List<DavResource> results = findCategoryList(FileCategoryUtils.FileType.Document);
		return results;
	}

	private void sortModifiedDesc(List<DavResource> results) {
		Collections.sort(results, new Comparator<DavResource>() {
			@Override
			public int compare(DavResource o1, DavResource o2) {
				// Newest first; a resource without a date counts as the oldest.
				long t1 = o1.getModified() == null ? 0 : o1.getModified().getTime();
				long t2 = o2.getModified() == null ? 0 : o2.getModified().getTime();
				// Example: t1 = 100 and t2 = 200 returns 1, placing o1 after o2.
				return t1 < t2 ? 1 : t1 > t2 ? -1 : 0;
			}
		});
	}

	private List<DavResource> findCategoryList(FileCategoryUtils.FileType type) {
		List<DavResource> results = new ArrayList<DavResource>();
		for (Map.Entry<String, DavResource> entry : resourceMap.entrySet()) {
			DavResource resource = entry.getValue();
			FileCategoryUtils.FileType fType = FileCategoryUtils.getFileType(resource.getName());
			// The type is judged from the file name alone, and directories are never included.
			if (!resource.isDirectory() && fType == type) {
				results.add(resource);
			}
		}
		return results;
	}

	@Override
	public synchronized void addResourceCache(String webdavurl) {
		try {
			GetSysInfo sysInfo = routerInfo.getGetSysInfo();
			Sardine sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
			// The first element of the listing is taken as the resource for the URL itself; any
			// failure, including an empty listing, is only logged and nothing is cached.
			DavResource resource = sardine.list(webdavurl).get(0);
			addResourceCache(webdavurl, resource);
		} catch (Exception e) {
			Log.e(TAG, "addResourceCache error: ", e);
		}
	}

	@Override
	public synchronized void addResourceCache(String webdavurl, DavResource resource) {
		try {
			// 主要是要相机为了列表时间顺序列表而用的
			String fileName = resource.getName();
			// Matches names such as Pic_ or Vid_ followed by 14 or 17 digits and .jpg or .mp4,
			// ignoring case.
			Pattern pattern = Pattern.compile("(Pic_([0-9]{14}|[0-9]{17}).jpg)|(Vid_([0-9]{14}|[0-9]{17}).mp4)",
					Pattern.CASE_INSENSITIVE);
			Matcher match = pattern.matcher(fileName);
			if (match.matches()) {
				// For "Pic_" plus 14 digits plus ".jpg", the split gives an empty string before
				// the prefix and then the digits, so names has length 2 and names[1] holds the
				// digits.
				String[] names = fileName.split("(Pic_|Vid_)|(.jpg|.mp4)");
				if (names.length == 2) {
					String dataString = names[1];
					// 14 digits are read to the second, 17 digits add milliseconds.
					String datePattern = dataString.length() == 14 ? "yyyyMMddHHmmss" : "yyyyMMddHHmmssSSS";
					SimpleDateFormat dateTimeFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
					Date date = dateTimeFormat.parse(dataString);
					long modifyDate = date.getTime();
					// Overwrites the private modified field so sortModifiedDesc orders camera
					// files by the time in their names; if parsing fails the error is logged and
					// the server's date stays.
					Field modified = DavResource.class.getDeclaredField("modified");
					modified.setAccessible(true);
					modified.set(resource, new Date(modifyDate));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "addResourceCache error: ", e);
		}
		restDavResourceHref(resource);
		// Adding the same decoded URL again replaces the earlier entry.
		resourceMap.put(URLUtils.decodeURI(webdavurl), resource);
		Log.i(TAG, "Added: " + resource.getPath());
	}

	@Override
	public synchronized void updateCache(String oldURL, String newURL) {
		Log.i(TAG, String.format("Updated: %s -> %s", URLUtils.decodeURI(oldURL), URLUtils.decodeURI(newURL)));
		oldURL = URLUtils.decodeURI(oldURL);
		DavResource resource = resourceMap.get(oldURL);
		if (resource != null) {
			try {
				Field href = DavResource.class.getDeclaredField("href");
				href.setAccessible(true);
				// The href becomes the raw path of newURL before the re-add, which then strips the
				// root prefix and reapplies the camera date for the new name.
				href.set(resource, new URI(new URI(newURL).getRawPath()));
				addResourceCache(newURL, resource);
				resourceMap.remove(oldURL);
				// A moved folder takes its contents along.
				if (resource.isDirectory()) {
					String encodedOld = URLUtils.encodeURI(oldURL);
					// The key set is copied because the recursive calls put and remove entries
					// while looping. Example with unencoded ASCII: moving "/a/" to "/b/" maps key
					// "/a/x.jpg" to "/b/" plus "x.jpg". Entries already moved by a nested folder's
					// own recursion are not found under their old key when reached and are
					// skipped.
					for (String key : new ArrayList<String>(resourceMap.keySet())) {
						if (key.startsWith(oldURL) && !key.equals(oldURL)) {
							updateCache(URLUtils.encodeURI(key), newURL + URLUtils.encodeURI(key).substring(encodedOld.length()));
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "updateCache error: ", e);
				// Any reflection or URI failure is rethrown to the caller rather than swallowed.
				throw new IllegalArgumentException("updateCache [href] error: ", e);
			}
		}
	}

	@Override
	public synchronized void removeCache(String webdavurl) {
		webdavurl = URLUtils.decodeURI(webdavurl);
		DavResource resource = resourceMap.remove(webdavurl);
		if (resource != null) {
			Log.i(TAG, "Deleted: " + resource.getPath());
			// A deleted folder takes its contents along.
			if (resource.isDirectory()) {
				// Every key starting with the folder's URL is removed, at any depth; the copy of
				// the key set avoids ConcurrentModificationException.
				for (String key : new ArrayList<String>(resourceMap.keySet())) {
					if (key.startsWith(webdavurl)) {
						resourceMap.remove(key);
					}
				}
			}
		}
	}

	public synchronized void removeAllCache() {
		resourceMap.clear();
	}

	private void restDavResourceHref(DavResource resource) {
		GetSysInfo sysInfo = routerInfo.getGetSysInfo();
		// Without system info the href stays as the server returned it.
		if (sysInfo != null) {
			String webdavRoot = sysInfo.getWebdavRootUrl();
			restDavResourceHref(webdavRoot, resource);
		}
	}

	/**
	 * 重新设置DavResource href
	 */
	public static void restDavResourceHref(String webdavRoot, DavResource resource) {
		try {
			URI uri = URI.create(webdavRoot);
			String path = uri.getPath();
			if (path.length() > 0 && !"/".equals(path)) {
				String newURL = resource.getHref().getRawPath();
				if (newURL.startsWith(path)) {
					newURL = newURL.replaceFirst(path, "");
					Field href = DavResource.class.getDeclaredField("href");
					href.setAccessible(true);
					href.set(resource, new URI(new URI(newURL).getRawPath()));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "restDavResourceHref error: ", e);
		}
	}

	public void sendProgressMessage(String webdavurl, DavResource resource) {
		// Called from the crawl thread; handleMessage unpacks the URL and resource from the array
		// in this order.
		sendMessage(PROGRESS_MESSAGE, new Object[] { webdavurl, resource });
	}

	public void sendSuccessMessage() {
		sendMessage(SUCCESS_MESSAGE);
	}

	public void sendFailureMessage(Throwable throwable, String errorMsg) {
		sendMessage(FAILURE_MESSAGE, new Object[] { throwable, errorMsg });
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case PROGRESS_MESSAGE:
			Object[] results = (Object[]) msg.obj;
			handleProgressMessage((String) results[0], (DavResource) results[1]);
			break;
		case SUCCESS_MESSAGE:
			handleSuccessMessage();
			break;
		case FAILURE_MESSAGE:
			results = (Object[]) msg.obj;
			handleFailureMessage((Throwable) results[0], (String) results[1]);
			break;
		}
	}

	// ---------------------------------------------------------------------------------
	private void handleProgressMessage(String webdavurl, DavResource resource) {
		// Names starting with a dot are not cached, and progress arriving once the current thread
		// is cancelled is dropped.
		if (resource.getName().startsWith(".") || queueThread.isCancelled())
			return;// 忽略(.)隐藏文件

		addResourceCache(webdavurl, resource);
		// Observers are told of each cached entry with type Unknown whatever the file actually is.
		cacheService.notifyObserversProcess(resource, FileCategoryUtils.FileType.Unknown);

	}

	private void handleSuccessMessage() {
		setCacheCompleted(true);
		cacheService.notifyObserversComplete();
		queueThread.isCancelled();
	}

	private void handleFailureMessage(Throwable throwable, String errorMsg) {
		cacheService.notifyObserversError(throwable);
	}

	@Override
	public List<DavResource> getRecordList() {

		// 取得即录即传目录下各子文件夹中的录音文件
		String webdavurl = RouterApplication.getInstance().getRouterInfo().getGetSysInfo().getWebdavSectionFirstUrl();
		// Appends a fixed folder name with a trailing slash to the first section URL and decodes
		// it to match the map's keys.
		webdavurl = URLUtils.decodeURI(webdavurl + "\u5373\u5f55\u5373\u4f20/");
		DavResource resource = resourceMap.get(webdavurl);
		List<DavResource> results;
		if (resource == null) {
			results = Collections.emptyList();
		} else {
			results = new ArrayList<DavResource>();
			if (resource.isDirectory()) {
				for (Map.Entry<String, DavResource> entry : resourceMap.entrySet()) {
					String parentURL = URLUtils.getParentURI(entry.getKey());
					DavResource ds = entry.getValue();
					if (webdavurl.equals(parentURL) && ds.isDirectory()) {
						// Only subfolders directly under the folder are searched, each for its own
						// files; files sitting in the folder itself or in deeper levels are not
						// returned.
						results.addAll(getRecordList(entry.getKey()));
					}
				}
			}
		}
		return results;
	}

	public List<DavResource> getRecordList(String webdavurl) {

		webdavurl = URLUtils.decodeURI(webdavurl);
		DavResource resource = resourceMap.get(webdavurl);
		List<DavResource> results;
		if (resource == null) {
			results = Collections.emptyList();
		} else {
			results = new ArrayList<DavResource>();
			if (resource.isDirectory()) {
				for (Map.Entry<String, DavResource> entry : resourceMap.entrySet()) {
					String parentURL = URLUtils.getParentURI(entry.getKey());
					DavResource ds = entry.getValue();
					if (webdavurl.equals(parentURL) && !ds.isDirectory()) {
						// The extension check is case-sensitive and applied to the path.
						if (ds.getPath().endsWith(".amr") || ds.getPath().endsWith(".aac")) {
							results.add(ds);
						}
					}
				}
			}
		}
		return results;
	}

	@Override
	public DavResource existsCache(String webdavurl) {
		DavResource ds = null;
		// The argument is compared as given, without decoding, against each trimmed key; null
		// means no match.
		for (Map.Entry<String, DavResource> entry : resourceMap.entrySet()) {
			String filepath = entry.getKey().trim();
			if (webdavurl.equals(filepath)) {
				ds = entry.getValue();
				break;
			}
		}
		return ds;

	}

}

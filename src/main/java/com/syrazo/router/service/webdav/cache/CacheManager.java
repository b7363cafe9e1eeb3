/*
 * Keeps an in-memory map of WebDAV resources found on a router's shared volumes, keyed by decoded
 * URL, and answers directory listings and per-category file queries from that map.
 * startCacheThread cancels earlier scans, empties the map and submits a CacheThread to a static
 * pool that all instances share. The thread walks every volume depth-first through Sardine, adds
 * each entry and reports progress, errors and completion to the ICacheNotifyObservers callback.
 * After single-file changes, other code keeps the map current through the add, update and remove
 * methods. All map access is synchronized on the manager, whose monitor is also notified when a
 * scan finishes.
 */
package com.syrazo.router.service.webdav.cache;

import android.izy.util.URLUtils;
import android.util.Log;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.benas.device.Section;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.fileshare.util.FileCategoryUtils.FileType;
import com.syrazo.router.service.webdav.ICacheNotifyObservers;
import com.syrazo.router.service.webdav.IResourceCache;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheManager implements IResourceCache {
	static final String TAG = CacheManager.class.getSimpleName();

	// 路由进入时,如果缓存已完成,则不需要缓存
	private boolean cacheCompleted = false;

	// ************** 缓存部分 *****************
	private ICacheNotifyObservers cacheService;
	private RouterInfo routerInfo;
	
	/**
	 * Futures of submitted scans, held weakly so that stopCacheThread can cancel any that are
	 * still reachable; entries are appended and never removed.
	 */
	private List<WeakReference<Future<?>>> requestList;
	
	/**
	 * Keys are always passed through URLUtils.decodeURI before put, get or remove, so encoded and
	 * decoded forms of one URL reach the same entry.
	 */
	private Map<String, DavResource> resourceMap = new HashMap<String, DavResource>();

	/**
	 * 构造函数
	 * @param cacheService 缓存成功后的回调
	 * @param routerInfo 路由器信息
	 */
	public CacheManager(ICacheNotifyObservers cacheService, RouterInfo routerInfo) {
		this.cacheService = cacheService;
		this.routerInfo = routerInfo;
		requestList = new ArrayList<WeakReference<Future<?>>>();
	}
	
	public void startCacheThread() {
		// The order matters: the old scan is cancelled first so that it cannot add entries after
		// the map is cleared and the flag is reset for the new scan.
		stopCacheThread();
		removeAllCache();
		cacheCompleted = false;
    	Future<?> request = mCacheExecutorService.submit(new CacheThread(this, routerInfo));
    	requestList.add(new WeakReference<Future<?>>(request));
	}
	
	public void stopCacheThread() {
    	for (WeakReference<Future<?>> requestRef : requestList) {
    		Future<?> request = requestRef.get();
    		if (request != null) {
    			// cancel(true) interrupts the pool thread; CacheThread checks that interrupt
    			// before each add and before reporting completion.
    			request.cancel(true);
    		}
    	}
	}
	
	public void onDestroy(){
		removeAllCache();
	}

	// ******************************************************
	// ************ ResourceCache 缓存部分 **************************
	// ******************************************************

	@Override
	public RouterInfo getRouterInfo() {
		return routerInfo;
	}
	
	@Override
	public boolean isCacheCompleted() {
		return cacheCompleted;
	}
	
	/**
	 * 设置缓存 是否已经完成
	 * @param cacheCompleted 状态标识
	 */
	public void setCacheCompleted(boolean cacheCompleted) {
		this.cacheCompleted = cacheCompleted;
	}

	@Override
	public synchronized List<DavResource> getResourceAll() {
		return new ArrayList<DavResource>(resourceMap.values());
	}

	@Override
	public synchronized List<DavResource> list(String webdavurl) {
		// Only the decoded form can match, because every key is stored decoded.
		String s = URLUtils.decodeURI(webdavurl);
		DavResource parent = resourceMap.get(s);

		List<DavResource> results;
		// An unknown URL yields an immutable empty list, while a known one yields a new ArrayList.
		if (parent == null) {
			results = Collections.emptyList();
		} else {
			results = new ArrayList<DavResource>();
			if (parent.isDirectory()) {
				for (Entry<String, DavResource> entry : resourceMap.entrySet()) {
					// Matches keys that are the parent key, compared case-insensitively, followed
					// by one name without / : * ? " < > | and an optional trailing slash. For the
					// parent "h/d/a/", the keys "h/d/a/x.jpg" and "h/d/a/sub/" match, but
					// "h/d/a/sub/y" does not, and the parent itself does not match because the
					// name must be at least one character.
					Pattern pattern = Pattern.compile(String.format("(%s)[^\\/:*?\"<>|]+/?", Pattern.quote(s)), Pattern.CASE_INSENSITIVE);
					Matcher m = pattern.matcher(entry.getKey());
					if (m.matches()) {
						results.add(entry.getValue());
					}
				}
			} else {
				// A file URL lists as a one-element list holding only that file.
				results.add(parent);
			}
		}
		return results;
	}

	@Override
	public List<DavResource> getImageList() {
		List<DavResource> results = findCategoryList(FileType.Image);
		// Images and videos are sorted newest first; music and documents keep the map's iteration
		// order, which HashMap leaves unspecified.
		sortModifiedDesc(results);
		return results;
	}

	@Override
	public List<DavResource> getMusicList() {
		List<DavResource> results = findCategoryList(FileType.Audio);
		return results;
	}

	@Override
	public List<DavResource> getVideoList() {
		List<DavResource> results = findCategoryList(FileType.Video);
		sortModifiedDesc(results);
		return results;
	}
	
	private void sortModifiedDesc(List<DavResource> results) {
		Collections.sort(results, new Comparator<DavResource>() {
			@Override
			public int compare(DavResource a, DavResource b) {
				// Orders newest first; a resource without a date counts as the oldest.
				long t1 = a.getModified() == null ? 0 : a.getModified().getTime();
				long t2 = b.getModified() == null ? 0 : b.getModified().getTime();
				return t1 < t2 ? 1 : t1 > t2 ? -1 : 0;
			}
		});
	}

	@Override
	public List<DavResource> getDocumentList() {
		List<DavResource> results = findCategoryList(FileType.Document);
		return results;
	}
	
	@Override
	public List<DavResource> getRecordList() {
		return null;
	}
	
	/**
	 * Scans every cached entry and classifies it by the extension of its name alone; directories
	 * are skipped even if their names look like a matching file type.
	 */
	private synchronized List<DavResource> findCategoryList(FileType type) {
		List<DavResource> results = new ArrayList<DavResource>();
		for (Entry<String, DavResource> entry : resourceMap.entrySet()) {
			DavResource resource = entry.getValue();
			FileType fType = FileCategoryUtils.getFileType(resource.getName());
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
			// Sardine lists the requested resource itself as the first element, so get(0) is that
			// file or folder. An empty result or a network failure ends in the catch block, which
			// only logs.
			DavResource resource = sardine.list(webdavurl).get(0);
			addResourceCache(webdavurl, resource);
		} catch (Exception e) {
			Log.e(TAG, "缓存文件出错: ", e);
		}
	}
	
	@Override
	public DavResource existsCache(String webdavurl) {
		return null;
	}
	
	@Override
	public synchronized void addResourceCache(String webdavurl, DavResource resource) {
		resourceMap.put(URLUtils.decodeURI(webdavurl), resource);
		Log.i(TAG, "Added: " + resource.getPath());
	}

	@Override
	public synchronized void updateCache(String oldURL, String newURL) {
		Log.i(TAG, String.format("Updated: %s -> %s", URLUtils.decodeURI(oldURL), URLUtils.decodeURI(newURL)));
		String s = URLUtils.decodeURI(oldURL);
		DavResource resource = resourceMap.get(s);
		if (resource != null) {
			try {
				// DavResource exposes no setter for its URI, so the private href field is written
				// through reflection to give the cached object its new path.
				Field href = DavResource.class.getDeclaredField("href");
				href.setAccessible(true);
				// Only the raw path of newURL is stored, matching the form that a server listing
				// puts in getHref.
				href.set(resource, new URI(new URI(newURL).getRawPath()));
				// The resource is stored under the new key before the old key is dropped.
				addResourceCache(newURL, resource);
				resourceMap.remove(s);
			} catch (Exception e) {
				Log.e(TAG, "Updated error: ", e);
				// Any reflection or URI syntax failure is rethrown unchecked after logging, so
				// callers learn that the rename was not applied to the cache.
				throw new IllegalArgumentException("缓存重命名出错: ", e);
			}
		}
	}

	@Override
	public synchronized void removeCache(String webdavurl) {
		String s = URLUtils.decodeURI(webdavurl);
		DavResource resource = resourceMap.remove(s);
		if (resource != null) {
			Log.i(TAG, "Deleted: " + resource.getPath());
		}
	}
	
	public synchronized void removeAllCache() {
		resourceMap.clear();
	}
	

	// *********************************************************************
	// **********  CacheThread 部分 *****************************************
	// *********************************************************************

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * A fixed pool of CPU count plus one threads, capped at 5: four CPUs give 5 threads, two give
	 * 3.
	 */
	private static final int CORE_POOL_SIZE = Math.min(CPU_COUNT + 1, 5);

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "CacheManager #" + mCount.getAndIncrement());
		}
	};

	/**
	 * With an unbounded queue, rejection occurs only once the executor is shut down; the task is
	 * logged and then dropped.
	 */
	private static final RejectedExecutionHandler sRejectedExecutionHandler = new ThreadPoolExecutor.DiscardPolicy() {

		@Override
		public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
			Log.e(TAG, "Thread pool rejected execution of " + runnable.getClass());
			super.rejectedExecution(runnable, threadPoolExecutor);
		}
	};

	/**
	 * Static and shared by every CacheManager, so scans for different routers share these threads
	 * and the task count logged at completion.
	 */
	public static final ThreadPoolExecutor mCacheExecutorService = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory, sRejectedExecutionHandler);
	

	/**
	 * 缓存数据线程工作类
	 */
	private class CacheThread extends Thread {
		private Sardine sardine;
		private CacheManager cacheManager;
		private RouterInfo routerInfo;

		public CacheThread(CacheManager cacheManager, RouterInfo routerInfo) {
			this.cacheManager = cacheManager;
			this.routerInfo = routerInfo;
		}

		/**
		 * It is submitted to the pool as a plain Runnable, so Thread.currentThread() inside run
		 * refers to the pool worker that cancel(true) interrupts.
		 */
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			try {
				GetSysInfo sysInfo = routerInfo.getGetSysInfo();
				// A missing router configuration is turned into an exception so that it reaches
				// the observers through the same error path.
				if(sysInfo == null){
					throw new NullPointerException("路由器配置文件" + " is null");
				}
				sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
				List<Section> sList = sysInfo.getSectionList();
				for (Section section : sList) {
					// Each section's volume forms one root, for example root URL "R" and volume
					// "v" give "R/v/", and volumes whose root does not exist on the server are
					// skipped.
					String webdavRoot = String.format("%s/%s/", sysInfo.getWebdavRootUrl(), section.getVolume());
	
					if (sardine.exists(webdavRoot)) {
						handlerRefresh(sysInfo.getWebdavRootUrl(), String.format("/%s/", section.getVolume()));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "缓存数据出错cacheRunnable：", e);
				cacheService.notifyObserversError(e);
			}

			// A scan cancelled by a newer one stops here, so only the newest marks the cache
			// complete. This also runs after an error, so waiters and observers are always told
			// the scan has ended.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			// getTaskCount counts every task the shared pool has ever been given, not only this
			// scan.
			Log.i(TAG, String.format("缓存完成，执行了%s线程，消耗%.2f秒", mCacheExecutorService.getTaskCount(), ((float) (System.currentTimeMillis() - startTime)) / 1000));
			cacheManager.setCacheCompleted(true);
			// Wakes any thread waiting on the manager's monitor for the scan to end.
			synchronized (cacheManager) {
				cacheManager.notifyAll();
			}
			cacheService.notifyObserversComplete();
		}

		/**
		 * 局部刷新资源列表
		 * @param webdavRoot
		 * @param path
		 * @throws Exception
		 */
		private void handlerRefresh(String webdavRoot, String path) throws Exception {
			// Recurses depth-first, with one PROPFIND per directory on this thread, so a deep tree
			// finishes only after every subdirectory has been listed.
			String webdavurl = webdavRoot + path;
			List<DavResource> list = sardine.list(webdavurl);
			// 删除父节点
			DavResource parent = list.remove(0);

			// Keys are built as the root URL plus the server's raw (still encoded) path; the
			// manager decodes them when storing.
			addResourceCache(webdavRoot + parent.getHref().getRawPath(), parent);
			// 本地增加缓存
			for (DavResource resource : list) {
				String rawPath = resource.getHref().getRawPath();
				addResourceCache(webdavRoot + rawPath, resource);
				if (resource.isDirectory()) {
					// The server's raw path is passed back as the next relative path, so nested
					// paths accumulate from the server's own hrefs.
					handlerRefresh(webdavRoot, rawPath);
				}
			}
		}

		private void addResourceCache(String webdavurl, DavResource resource) {
			// Names starting with "." are neither cached nor reported. handlerRefresh still
			// descends into such directories, so their visible children are cached. A scan
			// cancelled (interrupted) by a newer one adds nothing more.
			if (!resource.getName().startsWith(".") && !Thread.currentThread().isInterrupted()) {
				cacheManager.addResourceCache(webdavurl, resource);
				cacheService.notifyObserversProcess(resource, FileType.Unknown);
			}
		}
	}
	
    /**
     * 启动线程池执行局部刷新线程 
     * @param webdavRoot
     * @param path
     */
    private synchronized void executeDirThread(final String webdavRoot, final String path) {
   		// Each directory found is handed to the pool as a further task instead of being listed
   		// recursively on the same thread.
   		Future<?> request = mCacheExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String webdavurl = webdavRoot + path;
					
					GetSysInfo sysInfo = routerInfo.getGetSysInfo();
					Sardine sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());

					List<DavResource> list = sardine.list(webdavurl);

					// 删除父节点
					list.remove(0);

					for (DavResource resource : list) {
						String rawPath = resource.getHref().getRawPath();
						// The key here is the raw path alone, without the root URL prefix.
						addResourceCache(rawPath, resource);
						// 本地增加缓存
						if (resource.isDirectory()) {
							executeDirThread(webdavRoot, rawPath);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "缓存数据出错cacheRunnable：", e);
					cacheService.notifyObserversError(e);
				}
			}
		});
				
		// Child tasks are recorded too, so stopCacheThread also cancels them.
		requestList.add(new WeakReference<Future<?>>(request));
    }
    
    private void awaitChildThreadJoin() {
    	for (WeakReference<Future<?>> requestRef : requestList) {
    		Future<?> request = requestRef.get();
    		if (request != null) {
    			try {
    				// Waits on each still-reachable, uncancelled task in turn and pauses one
    				// second after each. Interrupts and task failures are printed and the loop
    				// goes on.
    				if (!request.isCancelled()) {
    					request.get();
    					Thread.sleep(1000);
    				}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
    		}
    	}
    }

}

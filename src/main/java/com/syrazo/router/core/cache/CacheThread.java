/*
 * Lists one WebDAV folder with Sardine and stores the folder and each child in the shared ICache,
 * keyed by the decoded absolute path that RouterResource.list looks up. The CacheQueue runs it,
 * and finished is called on the queue on every exit, including cancellation and errors.
 */
package com.syrazo.router.core.cache;

import android.izy.util.URLUtils;
import android.util.Log;

import com.syrazo.router.core.ResourceInfo;

import com.syrazo.router.service.webdav.cache.CacheManager2;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;

import java.util.List;

public class CacheThread extends Thread {

	static String TAG = CacheThread.class.getSimpleName();
	
	private CacheQueue mCacheQueue;
	private ICache mCache;
	
	private Sardine sardine;
	private String webroot;
	private String path;
	
	public CacheThread(CacheQueue cacheQueue, ICache cache, Sardine sardine, String webroot, String path) {
		mCacheQueue = cacheQueue;
		mCache = cache;
		this.sardine = sardine;
		this.webroot = webroot;
		this.path = path;
	}
	
	/**
	 * Read only once, at the top of run, so cancel after listing has started does not stop the
	 * stores.
	 */
	private boolean mCanceled = false;
	
	public void cancel(){
		mCanceled = true;
	}
	
	public void quit(){
		cancel();
		interrupt();
	}
	
	@Override
	public void run() {
		super.run();
		try {
			if (mCanceled) {
				Log.i(TAG, this+"任务已取消.");
				return;
			}
			
			String route;
			List<DavResource> dirs;
			
			route = new StringBuilder(String.valueOf(webroot)).append(path).toString();
			// An empty listing makes the remove(0) below throw; the catch logs it and nothing is
			// stored.
			dirs = sardine.list(route);
			// The first entry is the listed directory itself
			DavResource parentDir = dirs.remove(0);
			CacheManager2.restDavResourceHref(webroot, (parentDir));
			mCache.add(URLUtils.decodeURI(webroot + parentDir.getHref().getRawPath()), new ResourceInfo(parentDir));
			for (DavResource dir : dirs) {
				CacheManager2.restDavResourceHref(webroot, (dir));
				mCache.add(URLUtils.decodeURI(webroot + dir.getHref().getRawPath()), new ResourceInfo(dir));
			}
		} catch (Exception e) {
			Log.e(TAG, "缓存数据出错cacheRunnable：",e);
		} finally {
			// Runs after the early return and after any exception, so the queue learns this thread
			// ended on every path out of the try.
			mCacheQueue.finished(this);
		}
	}

	public void finish() {
	}
}

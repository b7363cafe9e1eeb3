/*
 * Clients bind and use WebdavCacheServiceBinder to ask for a refresh, to queue a request callback
 * or to set the one OnCacheListener. A refresh reads the router information on the service's
 * single worker thread, then on the main thread builds a new CacheManager2, swaps it into the
 * static sCache, tells the listener through onStart and starts its walk. The index reports
 * progress, completion and errors back through this service's ICacheNotifyObservers methods, which
 * forward them to the listener. Request callbacks run on the same worker thread, in the order they
 * were queued.
 */
package com.syrazo.router.service.webdav;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.service.webdav.cache.CacheManager2;
import com.syrazo.router.service.webdav.handler.WebdavRequestCallback;

import de.aflx.sardine.DavResource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the router file index (CacheManager2): builds it when started or asked to refresh, tells
 * the bound screen's OnCacheListener how it goes, and runs the WebDAV request callbacks on a
 * worker with the router configuration and the index.
 */
public class WebdavCacheService extends Service implements ICacheNotifyObservers {

	/**
	 * Shared by every caller in the process; reads and writes that replace it go through the class
	 * lock.
	 */
	private static volatile CacheManager2 sCache;

	/** The router file index; empty until a refresh has read the router. */
	public static synchronized IResourceCache getResourceCache() {
		if (sCache == null) {
			// Before any refresh has swapped in its own index, callers get one built from the
			// application's stored router information, whose events nobody hears.
			sCache = new CacheManager2(new SimpleObservers(), RouterApplication.getInstance().getRouterInfo());
		}
		return sCache;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread, so router reads and request callbacks run one at a time, in the order they were
	 * submitted.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final WebdavCacheServiceBinder mBinder = new WebdavCacheServiceBinder();
	/**
	 * Only one listener is kept: setting another replaces it, and while it is null the index's
	 * events are dropped.
	 */
	private OnCacheListener mListener;

	public class WebdavCacheServiceBinder extends Binder {

		public void refreshCache() {
			WebdavCacheService.this.refreshCache();
		}

		public void executeRequest(WebdavRequestCallback callback) {
			WebdavCacheService.this.executeRequest(callback);
		}

		public void setOnCacheListener(OnCacheListener listener) {
			mListener = listener;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every new service instance starts a refresh at once.
		refreshCache();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Drops queued reads and requests, then stops the current index's walk.
		mExecutor.shutdownNow();
		synchronized (WebdavCacheService.class) {
			if (sCache != null) {
				sCache.stopCacheThread();
			}
		}
		super.onDestroy();
	}

	/** Reads the router now and walks its disk again into a new index. */
	public void refreshCache() {
		// Reading the router happens off the main thread; building and swapping the index happens
		// on the main thread, in the posted runnable.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final RouterInfo routerInfo = RouterApplication.getInstance().readRouterInfo();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CacheManager2 cache = new CacheManager2(WebdavCacheService.this, routerInfo);
						// Holding the class lock keeps getResourceCache from creating a default
						// index during the swap.
						synchronized (WebdavCacheService.class) {
							if (sCache != null) {
								sCache.onDestroy();
							}
							sCache = cache;
						}
						// onStart is called before startCacheThread, so the listener hears of the
						// new index before its walk begins.
						if (mListener != null) {
							mListener.onStart(cache);
						}
						cache.startCacheThread();
					}
				});
			}
		});
	}

	public void executeRequest(final WebdavRequestCallback callback) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				IResourceCache cache = getResourceCache();
				RouterInfo routerInfo = cache.getRouterInfo();
				// If the current index has no router configuration, the router information is read
				// again for this request.
				if (routerInfo == null || routerInfo.getGetSysInfo() == null) {
					routerInfo = RouterApplication.getInstance().readRouterInfo();
				}
				GetSysInfo sysInfo = routerInfo.getGetSysInfo();
				callback.execute(sysInfo, cache);
			}
		});
	}

	@Override
	public void notifyObserversProcess(DavResource davResource, FileCategoryUtils.FileType fileType) {
		if (mListener != null) {
			// Passes the current sCache, which after a later refresh may be newer than the index
			// that sent the event.
			mListener.onProcess(sCache, davResource, fileType);
		}
	}

	@Override
	public void notifyObserversComplete() {
		if (mListener != null) {
			mListener.onComplete(sCache);
		}
	}

	@Override
	public void notifyObserversError(Throwable e) {
		if (mListener != null) {
			mListener.onError(e);
		}
	}

	/** Observers of the index made before the service runs: nobody listens yet. */
	private static class SimpleObservers implements ICacheNotifyObservers {
		@Override
		public void notifyObserversProcess(DavResource davResource, FileCategoryUtils.FileType fileType) {
		}

		@Override
		public void notifyObserversComplete() {
		}

		@Override
		public void notifyObserversError(Throwable e) {
		}
	}
}

/*
 * run lists each section's volume under the WebDAV root with Sardine. It recurses into folders and
 * passes each non-hidden entry, keyed by host plus path, to CacheManager2's sendProgressMessage.
 * It then sends one success or one failure message. cancel can be called from another thread and
 * stops the walk at its next check; a cancelled walk sends neither message.
 */
package com.syrazo.router.service.webdav.cache;

import android.util.Log;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.benas.device.Section;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.net.URI;
import java.util.List;

/**
 * Walks every volume of the router's disk over WebDAV and hands each folder and file to the
 * CacheManager2 (sendProgressMessage), then reports success or failure.
 */
public class CacheThreadQueue extends Thread {

	private static final String TAG = CacheThreadQueue.class.getSimpleName();

	private final CacheManager2 cacheManager;
	private final RouterInfo routerInfo;
	/**
	 * Written by cancel on another thread and read by the walk, so it is volatile.
	 */
	private volatile boolean cancelled;

	public CacheThreadQueue(CacheManager2 cacheManager, RouterInfo routerInfo) {
		super("CacheThreadQueue");
		this.cacheManager = cacheManager;
		this.routerInfo = routerInfo;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		try {
			GetSysInfo sysInfo = routerInfo == null ? null : routerInfo.getGetSysInfo();
			if (sysInfo == null) {
				// Without router configuration there is nothing to walk; the walk reports this as
				// a failure through the catch below.
				throw new IllegalStateException("router configuration not read");
			}
			Sardine sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
			URI root = URI.create(sysInfo.getWebdavRootUrl());
			// Keeps only the scheme and authority of the root, because hrefs in the listings carry
			// the full path from the server root.
			String host = root.getScheme() + "://" + root.getRawAuthority();
			for (Section section : sysInfo.getSectionList()) {
				String volume = String.format("%s/%s/", sysInfo.getWebdavRootUrl(), section.getVolume());
				if (cancelled) {
					return;
				}
				// A volume that does not exist on the server is skipped without any message.
				if (sardine.exists(volume)) {
					walk(sardine, host, volume, true);
				}
			}
			// Success is sent only after every volume has been walked without cancellation.
			if (!cancelled) {
				cacheManager.sendSuccessMessage();
			}
		} catch (Exception e) {
			Log.e(TAG, "router index not built", e);
			if (!cancelled) {
				cacheManager.sendFailureMessage(e, e.getMessage());
			}
		}
	}

	private void walk(Sardine sardine, String host, String url, boolean top) throws Exception {
		List<DavResource> list = sardine.list(url);
		// The first entry of a listing is taken as the listed folder itself and removed, so the
		// loop below does not walk it again.
		DavResource self = list.remove(0);
		// Only a volume reports itself here; a nested folder was already reported by its parent's
		// loop before the recursion.
		if (top) {
			cacheManager.sendProgressMessage(key(host, self), self);
		}
		for (DavResource resource : list) {
			if (cancelled) {
				return;
			}
			// Names starting with a dot are skipped, and so is everything inside them.
			if (resource.getName().startsWith(".")) {
				continue;
			}
			String key = key(host, resource);
			cacheManager.sendProgressMessage(key, resource);
			if (resource.isDirectory()) {
				// The key is a full URL, so it serves directly as the next listing address.
				walk(sardine, host, key, false);
			}
		}
	}

	private static String key(String host, DavResource resource) {
		String path = resource.getHref().getRawPath();
		if (resource.isDirectory() && !path.endsWith("/")) {
			path = path + "/";
		}
		return host + path;
	}
}

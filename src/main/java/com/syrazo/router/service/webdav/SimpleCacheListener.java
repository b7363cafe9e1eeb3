/*
 * Gives each OnCacheListener callback an empty body, so subclasses override only the events they
 * need. This is the listener type that WebdavCacheServiceUtils hands to the service.
 */
package com.syrazo.router.service.webdav;

import com.syrazo.router.fileshare.util.FileCategoryUtils;

import de.aflx.sardine.DavResource;

/**
 * OnCacheListener 的空实现
 */
public abstract class SimpleCacheListener implements OnCacheListener {

	@Override
	public void onStart(IResourceCache cache) {
	}

	@Override
	public void onProcess(IResourceCache cache, DavResource davResource, FileCategoryUtils.FileType fileType) {
	}

	@Override
	public void onComplete(IResourceCache cache) {
	}

	@Override
	public void onError(Throwable e) {
	}

}

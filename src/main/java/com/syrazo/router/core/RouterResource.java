/*
 * Answers folder listings for the router's WebDAV share from a path-keyed cache taken from a
 * CacheQueue. On a cache miss, list has fetch try to queue a CacheThread for the folder, and that
 * thread fills the same cache. list then spins in waitCacheComplete until the cache reports
 * complete, and reads the result. A folder's children are found by comparing each cached key's
 * parent URI with the folder. The list is sorted with ComparatorResourceInfo unless
 * ResourceSort.None is asked for.
 */
package com.syrazo.router.core;

import android.content.Context;
import android.izy.util.URLUtils;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.core.cache.CacheQueue;
import com.syrazo.router.core.cache.CacheThread;
import com.syrazo.router.core.cache.ICache;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RouterResource implements IResource {

	public RouterResource(Context context) {
	}
	
	/**
	 * mCache must be declared after mCacheQueue, since its initializer reads it; both then share
	 * one cache with the queued threads.
	 */
	CacheQueue mCacheQueue = new CacheQueue();
	ICache mCache = mCacheQueue.getCache();
	
	@Override
	public List<ResourceInfo> list(String file, ResourceSort resourceSort) {
		// Blocks the calling thread until the cache threads have finished.
		// Lookups use the decoded form of the path. A folder not cached yet is read first.
		if (mCache.get(URLUtils.decodeURI(file)) == null) {
			fetch(file);
		}
		waitCacheComplete();
		file = URLUtils.decodeURI(file);
		
		ResourceInfo resInfo = mCache.get(file);
		if(resInfo != null){
			List<ResourceInfo> list = new ArrayList<ResourceInfo>();
			if(resInfo.isDirectory()){
				// Each cached entry is scanned, and a key is kept only when its parent URI equals
				// the decoded folder exactly.
				for(Map.Entry<String, ResourceInfo> entry : mCache.getAll().entrySet()){
					String parent = URLUtils.getParentURI(entry.getKey());
					if(file.equals(parent)){
						list.add(entry.getValue());
					}
				}
			}else{
				list.add(resInfo);
			}
			// resourceSort must not be null, since equals is called on it.
			if (!resourceSort.equals(ResourceSort.None)) {
				Collections.sort(list, new ComparatorResourceInfo(resourceSort));
			}
			return list;
		}
		
		
		// A path still missing after the wait yields the immutable empty list, for example a
		// folder outside the WebDAV root, for which fetch queued nothing.
		return Collections.emptyList();
	}

	@Override
	public InputStream get(String file) {
		return null;
	}

	@Override
	public boolean exists(String file) {
		return false;
	}

	@Override
	public void createFile(String dir) {
	}

	@Override
	public void createDirectory(String parent) {
	}

	@Override
	public void rename(String file, String newName) {
	}

	@Override
	public void delete(String file) {
	}

	@Override
	public void cut(String source, String dest) {
	}

	@Override
	public void copy(String source, String dest) {
	}

	@Override
	public void 属性(String file) {
	}

	/** Reads one router folder into the cache (CacheThread). */
	private void fetch(String folder) {
		GetSysInfo sysInfo = RouterApplication.getInstance().getRouterInfo().getGetSysInfo();
		if (sysInfo != null && folder.startsWith(sysInfo.getWebdavRootUrl())) {
			Sardine sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
			String root = sysInfo.getWebdavRootUrl();
			// The thread gets the path relative to the root: root R and folder R + "/music/" give
			// "/music/", which CacheThread appends back to R.
			mCacheQueue.execute(new CacheThread(mCacheQueue, mCache, sardine, root, folder.substring(root.length())));
		}
	}

	// Busy-waits until the cache reports it has been fully loaded
	private void waitCacheComplete() {
		while(!mCache.isComplete()){
		}
	}

}

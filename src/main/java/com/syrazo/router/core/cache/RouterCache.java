/*
 * Implements ICache over one LinkedHashMap, with a volatile completion flag so a setComplete from
 * one thread is seen by a spinning reader in another.
 */
package com.syrazo.router.core.cache;

import com.syrazo.router.core.ResourceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class RouterCache implements ICache {

	/**
	 * Access order is on, so each get moves its entry to the end and counts as a structural
	 * change; calling get while iterating getAll, which returns this live map, throws
	 * ConcurrentModificationException.
	 */
	private final Map<String, ResourceInfo> mCacheMap = new LinkedHashMap<String, ResourceInfo>(16, .75f, true);
	private volatile boolean isComplete;

	public RouterCache() {
	}
	
	@Override
	public Map<String, ResourceInfo> getAll() {
		return mCacheMap;
	}

	@Override
	public ResourceInfo get(String key) {
		return mCacheMap.get(key);
	}

	@Override
	public void add(String key, ResourceInfo r) {
		mCacheMap.put(key, r);
	}

	@Override
	public void update(String key, ResourceInfo r) {
		mCacheMap.put(key, r);
	}

	@Override
	public void remove(String key) {
		mCacheMap.remove(key);
	}

	@Override
	public void clearAll() {
		mCacheMap.clear();
	}

	@Override
	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	
}

/*
 * Counts the running cache threads and marks the shared cache complete only when the count falls
 * back to zero. execute and finished are synchronized so the count and the flag always change
 * together.
 */
package com.syrazo.router.core.cache;

/**
 * Runs the CacheThreads that fill one RouterCache; the cache is complete whenever none of them is
 * still running.
 */
public class CacheQueue {

	private final RouterCache mCache = new RouterCache();
	private int mRunning;

	public CacheQueue() {
		// A queue with nothing started counts as complete.
		mCache.setComplete(true);
	}

	public ICache getCache() {
		return mCache;
	}

	public synchronized void execute(CacheThread thread) {
		mRunning++;
		mCache.setComplete(false);
		thread.start();
	}

	synchronized void finished(CacheThread thread) {
		if (--mRunning <= 0) {
			// Clamps the count so that an extra finished call cannot drive it negative.
			mRunning = 0;
			mCache.setComplete(true);
		}
	}
}

/*
 * Binds the router file index service in onCreate and unbinds it in onDestroy, so a subclass
 * screen holds the binding for exactly its lifetime. Subclasses pass a listener by overriding
 * getCacheListener.
 */
package com.syrazo.router.ui.file;

import android.os.Bundle;

import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.service.webdav.SimpleCacheListener;
import com.syrazo.router.service.webdav.WebdavCacheServiceUtils;

/**
 * Base of the screens that show router files: keeps the router file index service
 * (WebdavCacheService) bound while the screen lives.
 */
public class CacheRouterActivity extends RouterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside the subclass's call to super.onCreate, so getCacheListener is called
		// before the rest of that subclass's onCreate body.
		WebdavCacheServiceUtils.bindToService(this, getCacheListener());
	}

	/** Told how the router file index goes while this screen is bound; none here. */
	protected SimpleCacheListener getCacheListener() {
		return null;
	}

	@Override
	protected void onDestroy() {
		WebdavCacheServiceUtils.unbindFromService(this);
		super.onDestroy();
	}
}

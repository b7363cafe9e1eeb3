package com.syrazo.router.ui.file;

import android.os.Bundle;

import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.service.webdav.WebdavCacheServiceUtils;

/**
 * Base of the screens that show router files: keeps the router file index service
 * (WebdavCacheService) bound while the screen lives.
 */
public class CacheRouterActivity extends RouterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebdavCacheServiceUtils.bindToService(this);
	}

	@Override
	protected void onDestroy() {
		WebdavCacheServiceUtils.unbindFromService(this);
		super.onDestroy();
	}
}

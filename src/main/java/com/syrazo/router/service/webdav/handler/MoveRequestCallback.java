/*
 * Moves a WebDAV resource to a new URL and then repoints the resource cache from the old URL to
 * the new one before reporting success.
 */
package com.syrazo.router.service.webdav.handler;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.ui.file.utils.Helper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.IOException;

public class MoveRequestCallback extends WebdavRequestCallback {

	private Sardine sardine;
	private String sourceUrl;
	private String destinationUrl;

	public MoveRequestCallback(final String sourceUrl, final String destinationUrl) {
		this.sourceUrl = sourceUrl;
		this.destinationUrl = destinationUrl;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
		sardine.move(Helper.getURLEncode(sourceUrl), Helper.getURLEncode(destinationUrl));
		// The cache gets the unencoded URLs and is updated only after the server move returns, so
		// a thrown IOException leaves it untouched.
		cacheManager.updateCache(sourceUrl, destinationUrl);
		sendSuccessMessage();
	}

}

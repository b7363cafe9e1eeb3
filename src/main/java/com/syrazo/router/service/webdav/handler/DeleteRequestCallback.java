/*
 * Deletes a WebDAV resource, drops its entry from the resource cache, and then reports success.
 */
package com.syrazo.router.service.webdav.handler;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.ui.file.utils.Helper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.IOException;

public class DeleteRequestCallback extends WebdavRequestCallback {

	private Sardine sardine;
	private String webdavurl;

	public DeleteRequestCallback(final String webdavurl) {
		this.webdavurl = webdavurl;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
		sardine.delete(Helper.getURLEncode(webdavurl));
		// The cache gets the raw webdavurl, not the encoded form sent to the server. Removal
		// happens only after the delete returns without an exception, so a failed delete leaves
		// the cache as it was.
		cacheManager.removeCache(webdavurl);
		sendSuccessMessage();
	}
}

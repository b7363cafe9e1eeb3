/*
 * Creates one directory at the given WebDAV URL with the device's WebDAV credentials and sends
 * success once the call returns. A thrown exception skips success and becomes a failure message in
 * execute.
 */
package com.syrazo.router.service.webdav.handler;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.IOException;

public class CreateDirectoryRequestCallback extends WebdavRequestCallback {

	private Sardine sardine;

	private String dirUrl;

	public CreateDirectoryRequestCallback(final String dirUrl) {
		this.dirUrl = dirUrl;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
		// The URL is passed as given, without Helper.getURLEncode.
		sardine.createDirectory(dirUrl);
		sendSuccessMessage();
	}
}

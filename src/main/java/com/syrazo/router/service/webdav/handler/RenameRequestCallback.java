/*
 * Renames a WebDAV resource with a server-side move from oldName to newName, updates the cache
 * entry, and then reports success.
 */
package com.syrazo.router.service.webdav.handler;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.ui.file.utils.Helper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.IOException;

public class RenameRequestCallback extends WebdavRequestCallback {

	private Sardine sardine;
	private String oldName;
	private String newName;

	public RenameRequestCallback(final String oldName, final String newName, final WebdavRequestCallback responseHandler) {
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
		sardine.move(Helper.getURLEncode(oldName), Helper.getURLEncode(newName));
		// The cache gets the raw names, not their encoded forms, and only after the move returns
		// without an exception.
		cacheManager.updateCache(oldName, newName);
		sendSuccessMessage();
	}
}

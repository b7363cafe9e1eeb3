/*
 * Copies one WebDAV resource to another URL using the WebDAV credentials from the device info. It
 * then opens and closes a GET on the destination before sending the success message. Any exception
 * skips that message and is reported as a failure by the base execute.
 */
package com.syrazo.router.service.webdav.handler;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.ui.file.utils.Helper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.IOException;

public class CopyRequestCallback extends WebdavRequestCallback {

	private Sardine sardine;
	private String sourceUrl;
	private String destinationUrl;

	public CopyRequestCallback(final String sourceUrl, final String destinationUrl) {
		this.sourceUrl = sourceUrl;
		this.destinationUrl = destinationUrl;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
		sardine.copy(Helper.getURLEncode(sourceUrl), Helper.getURLEncode(destinationUrl));
		// The returned stream is closed at once, since only the request on the destination matters
		// here, and it uses the URL as given rather than the encoded form.
		sardine.get(destinationUrl).close();
		sendSuccessMessage();
	}
}

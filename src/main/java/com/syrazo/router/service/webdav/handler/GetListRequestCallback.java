/*
 * Lists the members of a WebDAV directory and hands the DavResource list to the abstract onSuccess
 * through a message with its own id. The base class's plain success message is not sent by this
 * request, so the no-argument onSuccess is not reached from here. Failure and finish still follow
 * the base execute path.
 */
package com.syrazo.router.service.webdav.handler;

import android.os.Message;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.IOException;
import java.util.List;

public abstract class GetListRequestCallback extends WebdavRequestCallback {
	protected static final int SUCCESS_LIST_MESSAGE = 100;

	private String dirUrl;

	private Sardine sardine;

	public GetListRequestCallback(final String dirUrl) {
		this.dirUrl = dirUrl;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
		List<DavResource> resourceList = sardine.list(dirUrl);
		sendSuccessMessage(resourceList);
	}

	protected void sendSuccessMessage(List<DavResource> resourceList) {
		// The list travels as a one-element array, which handleMessage unwraps at index 0 with an
		// unchecked cast.
		sendMessage(SUCCESS_LIST_MESSAGE, new Object[] { resourceList });
	}

	/** 消息处理 */
	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_LIST_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			handleSuccessJsonMessage((List<DavResource>) response[0]);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	/** 执行成功，处理数据 */
	protected void handleSuccessJsonMessage(List<DavResource> resourceList) {
		onSuccess(resourceList);
	}

	public abstract void onSuccess(List<DavResource> resourceList);
}

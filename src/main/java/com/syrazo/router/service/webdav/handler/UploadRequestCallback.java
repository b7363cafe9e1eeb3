/*
 * Uploads a local file to a WebDAV URL with PUT, wrapping the stream in a counting entity whose
 * listener posts progress messages. After the upload it registers the URL in the resource cache
 * and reports success. Progress flows from the listener through sendProgressMessage and
 * handleMessage to onProgress, which subclasses override.
 */
package com.syrazo.router.service.webdav.handler;

import android.izy.io.CountingInputStreamEntity;
import android.izy.io.CountingOutputStream;
import android.os.Message;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadRequestCallback extends WebdavRequestCallback {
	protected static final int PROGRESS_MESSAGE = 100;

	private Sardine sardine;

	private String url;
	private String path;

	public UploadRequestCallback(final String url, final String path) {
		this.url = url;
		this.path = path;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		sardine = SardineFactory.begin(sysInfo.getWebdavUsername(), sysInfo.getWebdavPassword());
		final InputStream inStream = new BufferedInputStream(new FileInputStream(path));
		// The total used in every progress message is read once from available() before the upload
		// starts.
		final int totalSize = inStream.available();
		sardine.put(url, new CountingInputStreamEntity(inStream, -1, new CountingOutputStream.CountingListener() {
			@Override
			public void onChange(long counterBytes, int writeBytes) throws IOException {
				// counterBytes is the running count passed to the listener, so progress reads as
				// counterBytes out of the fixed totalSize.
				sendProgressMessage(totalSize, counterBytes);
			}
		}));
		// The cache learns of the new URL only after put returns without an exception.
		cacheManager.addResourceCache(url);
		sendSuccessMessage();
	}

	public void onProgress(long totalSize, long num) {
	}

	protected void sendProgressMessage(long totalSize, long progress) {
		sendMessage(PROGRESS_MESSAGE, new Object[] { totalSize, progress });
	}

	protected void handleProgressMessage(long totalSize, long num) {
		onProgress(totalSize, num);
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {

		case PROGRESS_MESSAGE:
			Object[] numArray = (Object[]) msg.obj;
			// Both values arrive as Long because sendProgressMessage boxes its long parameters,
			// with the int totalSize widened on the way in.
			handleProgressMessage((Long) numArray[0], (Long) numArray[1]);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}

/*
 * Downloads a file with a plain HTTP GET into a local directory, streaming 4096-byte chunks and
 * posting a progress message after each chunk so subclasses can follow it through onProgress. The
 * request stops with a RuntimeException when the status is not 200 or the length is unknown. It
 * stops with an IOException when the resolved name would land outside dirPath, and execute in the
 * base class turns any of these into a failure message. When no file name is given, it comes from
 * the URL's last path segment or the Content-Disposition header.
 */
package com.syrazo.router.service.webdav.handler;

import android.os.Message;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DownloadRequestCallback extends WebdavRequestCallback {
	/**
	 * This id lies outside the base ids 0 to 2, so those still reach the superclass through the
	 * default branch.
	 */
	protected static final int PROGRESS_MESSAGE = 100;

	private String downloadUrl;
	private String dirPath;
	private String fileName;

	public DownloadRequestCallback(final String downloadUrl, final String dirPath, final String fileName) {
		this.downloadUrl = downloadUrl;
		this.dirPath = dirPath;
		this.fileName = fileName;
	}

	@Override
	protected void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException {
		URL url = new URL(downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only connecting is limited to five seconds; no read timeout is set here.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new RuntimeException("Server no response ");
		}
		// getContentLength gives -1 when the length is unknown or larger than Integer.MAX_VALUE,
		// and both cases are rejected here, as is an empty file.
		int fileSize = conn.getContentLength();
		if (fileSize <= 0) {
			throw new RuntimeException("Unkown file size ");
		}
		// A resolved name is stored back into the field, so a later run of the same object reuses
		// it.
		if (fileName == null) {
			fileName = getFileName(conn, downloadUrl);
		}
		File saveDir = new File(dirPath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		File saveFile = new File(dirPath, fileName);
		// Canonical paths resolve .. segments, so a name such as ../x under /data/dl becomes
		// /data/x and is rejected before any file is opened.
		if (!isInsideDir(saveDir, saveFile)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		InputStream inStream = conn.getInputStream();
		OutputStream outStream = new BufferedOutputStream(new FileOutputStream(saveFile));

		int bytesRead = 0;
		int byteCount = 0;
		byte[] buffer = new byte[4096];
		while ((bytesRead = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, bytesRead);
			byteCount += bytesRead;
			// The file's size and the running total of bytes written, as onProgress takes them.
			sendProgressMessage(fileSize, byteCount);
		}

		// The output is flushed and closed before success is sent, so onSuccess sees the whole
		// file on disk.
		outStream.flush();
		outStream.close();
		inStream.close();
		sendSuccessMessage();
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Adding the separator stops a sibling such as /data/dl2/x from matching the base
		// /data/dl. A base that already ends in the separator, such as a root directory, is used
		// as is.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private static String getFileName(HttpURLConnection conn, String url) {
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		if (fileName == null || "".equals(fileName.trim())) {
			String contentDisposition = null;// attachment;filename=thread.txt
			for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
				if ("content-disposition".equalsIgnoreCase(entry.getKey())) {
					// A later matching key overwrites an earlier one, and the stored value is the
					// header list's string form.
					contentDisposition = entry.getValue().toString();
				}
			}
			// With no Content-Disposition header, the matcher gets null and throws, so a random
			// UUID name ending in .tmp is used. A header without filename= leaves the empty URL
			// segment unchanged.
			try {
				Pattern pattern = Pattern.compile(".*filename=(.*)");
				Matcher matcher = pattern.matcher(contentDisposition);
				if (matcher.find())
					fileName = matcher.group(1);
			} catch (Exception e) {
				fileName = UUID.randomUUID() + ".tmp";
			}
		}
		return fileName;
	}

	/**
	 * Empty by default, it is reached from handleMessage with the values sent by
	 * sendProgressMessage.
	 */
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
			// sendProgressMessage boxed its long parameters, so both entries are Long and these
			// casts hold, with the int counts widened on the way in.
			handleProgressMessage((Long) numArray[0], (Long) numArray[1]);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}

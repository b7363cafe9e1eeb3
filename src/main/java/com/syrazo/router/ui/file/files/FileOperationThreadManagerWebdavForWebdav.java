/*
 * Implements the storage primitives as WebDAV requests through one lazily built Sardine client,
 * and after each request that succeeds updates the router file index so the category lists stay
 * current. HTTP failures are turned into the base class's reason codes by reason; any other
 * IOException goes on to reasonOf unchanged.
 */
package com.syrazo.router.ui.file.files;

import android.content.Context;
import android.os.Handler;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.ui.file.utils.Helper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineException;
import de.aflx.sardine.SardineFactory;

import org.apache.http.HttpStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/** File operations between folders on the router (WebDAV), keeping the router file index in step. */
public class FileOperationThreadManagerWebdavForWebdav extends FileOperationThreadManager {

	private Sardine mSardine;

	public FileOperationThreadManagerWebdavForWebdav(Context context, Handler handler) {
		super(context, handler);
	}

	public FileOperationThreadManagerWebdavForWebdav(Context context, List<FileItemForOperation> items, Handler handler) {
		super(context, items, handler);
	}

	/**
	 * Synchronized because several job threads may ask at once; the first caller builds the client
	 * with the app's WebDAV login and all later calls share it.
	 */
	private synchronized Sardine sardine() {
		if (mSardine == null) {
			RouterApplication app = RouterApplication.getInstance();
			mSardine = SardineFactory.begin(app.getWebUser(), app.getWebPassword());
		}
		return mSardine;
	}

	/**
	 * Maps a status to what reasonOf understands: 404 and 409 become NOT_FOUND, 403 READ_ONLY, 405
	 * and 412 NAME_EXISTS, 507 NO_SPACE; any other code passes through and ends as FAILED unless
	 * its message mentions no space.
	 */
	private static IOException reason(SardineException e) {
		switch (e.getStatusCode()) {
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_CONFLICT:
			return new FileNotFoundException(e.getMessage());
		case HttpStatus.SC_FORBIDDEN:
			return new OperationException(READ_ONLY);
		case HttpStatus.SC_METHOD_NOT_ALLOWED:
		case HttpStatus.SC_PRECONDITION_FAILED:
			return new OperationException(NAME_EXISTS);
		case HttpStatus.SC_INSUFFICIENT_STORAGE:
			return new OperationException(NO_SPACE);
		default:
			return e;
		}
	}

	@Override
	protected boolean exists(String path) throws IOException {
		return sardine().exists(path);
	}

	@Override
	protected void makeDirectory(String path) throws IOException {
		try {
			sardine().createDirectory(path);
		} catch (SardineException e) {
			throw reason(e);
		}
		// The index is changed only after the request succeeded, and left alone when no cache is
		// available.
		IResourceCache cache = RouterApplication.getResourceCache();
		if (cache != null) {
			cache.addResourceCache(path);
		}
	}

	@Override
	protected void deleteItem(String path) throws IOException {
		try {
			sardine().delete(path);
		} catch (SardineException e) {
			throw reason(e);
		}
		IResourceCache cache = RouterApplication.getResourceCache();
		if (cache != null) {
			cache.removeCache(path);
		}
	}

	@Override
	protected void copyItem(String source, String dest, boolean isDirectory) throws IOException {
		try {
			sardine().copy(source, dest);
		} catch (SardineException e) {
			throw reason(e);
		}
		IResourceCache cache = RouterApplication.getResourceCache();
		if (cache != null) {
			cache.addResourceCache(dest);
		}
	}

	@Override
	protected void moveItem(String source, String dest) throws IOException {
		try {
			sardine().move(source, dest);
		} catch (SardineException e) {
			throw reason(e);
		}
		IResourceCache cache = RouterApplication.getResourceCache();
		if (cache != null) {
			// updateCache gets URL-encoded forms of both paths, unlike addResourceCache and
			// removeCache, which receive the paths as given.
			cache.updateCache(Helper.getURLEncode(source), Helper.getURLEncode(dest));
		}
	}
}

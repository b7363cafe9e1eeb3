/*
 * Static set-up shared by the file tests. phone() resets phone storage, Wi-Fi and the router
 * setting. router() runs phone() and then starts a server over a disk folder. bindCacheService()
 * must run before building any activity that binds WebdavCacheService. Recorder collects the
 * Handler messages that the operation managers send back, so tests can wait for an outcome and
 * inspect it.
 */
package com.syrazo.router.ui.file;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.izy.preference.PreferencesUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrazo.router.TestSupport;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.service.webdav.WebdavCacheService;
import com.syrazo.router.ui.file.utils.KeyUtils;
import com.syrazo.stub.RouterStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Set-up of the file tests: phone storage, Wi-Fi, the router stand-in, recorded Handler messages. */
public final class FilesTestSupport {

	private FilesTestSupport() {
	}

	/**
	 * Phone storage mounted and empty but for the app's folders; Wi-Fi connected; no router (its
	 * setting on a closed local port). RouterApplication.ROOT_PATH is fixed by the first test in the
	 * JVM, so what earlier tests left there is cleared.
	 */
	public static void phone() {
		// Cleared first, so every listing starts from only the app's folders no matter what
		// earlier tests wrote.
		clear(RouterApplication.ROOT_PATH);
		PreferencesUtils.setString("host:192.168.168.1", "http://127.0.0.1:9");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone storage as phone() leaves it, then the router stand-in over disk (TestSupport.router). */
	public static RouterStandIn router(File disk) throws Exception {
		phone();
		// Created before serving, so the served root exists even when the test writes nothing into
		// it.
		disk.mkdirs();
		return TestSupport.router(disk);
	}

	/**
	 * Android binds WebdavCacheService for bindService; Robolectric needs to be told which binder.
	 * Waits until the new service has replaced an earlier test's index (a static) with its own.
	 */
	public static void bindCacheService() {
		Application app = RuntimeEnvironment.getApplication();
		// Kept so the wait below can tell when the new service has installed a different cache
		// object.
		IResourceCache old = RouterApplication.getResourceCache();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebdavCacheService.class),
				Robolectric.setupService(WebdavCacheService.class).onBind(null));
		try {
			TestSupport.await(() -> RouterApplication.getResourceCache() != old);
		} catch (Exception e) {
			// Wrapped so that callers need not declare a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Deletes what is under dir but the app's own folders (RouterApplication.APP_PATH) and QR code. */
	private static void clear(File dir) {
		File[] files = dir.listFiles();
		// A null from listFiles (for a plain file or an unlistable folder) ends the loop at once.
		// Recursing first empties subfolders so that deleting them can succeed.
		for (int i = 0; files != null && i < files.length; i++) {
			clear(files[i]);
			String path = files[i].getPath();
			// Adding "/" to both sides keeps APP_PATH and everything below it, while a sibling
			// whose name merely starts with the same text is not kept. Ancestors of APP_PATH are
			// still not empty, so File.delete fails on them and they remain.
			if (!(files[i].isDirectory() && (path + "/").startsWith(RouterApplication.APP_PATH.getPath() + "/"))
					&& !path.startsWith(KeyUtils.QRCodePath + "/")) {
				files[i].delete();
			}
		}
	}

	public static File write(File file, String text) throws IOException {
		// Missing parent folders are created first. The file is returned so a caller can write it
		// and hold it in one step.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	/** A Handler on the main thread that keeps copies of what it gets. */
	public static class Recorder extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original after handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}

		/**
		 * Returns the earliest recorded message with this what, or null if none has arrived.
		 */
		public Message find(int what) {
			for (Message m : messages) {
				if (m.what == what) {
					return m;
				}
			}
			return null;
		}
	}
}

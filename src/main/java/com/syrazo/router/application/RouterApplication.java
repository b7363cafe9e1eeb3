/*
 * On create, it gives the application to the zhuiju module's data centre, makes the app folders,
 * tracks open activities for finishApplication and copies out the QR code picture. It also
 * re-reads the router's configuration on a background thread whenever Wi-Fi connects. The router
 * state lives in one volatile RouterInfo, which readRouterInfo replaces. getRouterInfo returns
 * that state on the main thread and starts at most one background read, and the WebDAV getters
 * read whichever state is current.
 */
package com.syrazo.router.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.http.HttpManager;
import com.syrazo.router.service.qrcode.FileManager;
import com.syrazo.router.service.qrcode.FileWriteHelper;
import com.syrazo.router.util.WifiInformationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The application: the app's folders, the router's state as last read from the router, and the
 * open screens (for finishApplication).
 */
public class RouterApplication extends Application {

	private static final String TAG = "RouterApplication";

	/** The virtual root above the phone's storages. */
	public static final String SDCARDROOT = "/";
	public static final File ROOT_PATH = Environment.getExternalStorageDirectory();
	public static final File APP_PATH = new File(ROOT_PATH, "SyrazoRouter");
	public static final File CACHE_PATH = new File(APP_PATH, "cache");
	public static final File LOGO_PATH = new File(CACHE_PATH, "logo");
	public static final File CAMERA_PATH = new File(APP_PATH, "camera");
	public static final File DOWNLOAD_PATH = new File(APP_PATH, "download");
	public static final File RECORDER_PATH = new File(APP_PATH, "recorder");

	private static RouterApplication instance;

	/**
	 * Changed only from the lifecycle callbacks, which run on the main thread.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Starts as not connected with no configuration, so the getters have a value before the first
	 * read.
	 */
	private volatile RouterInfo routerInfo = new RouterInfo(false, null);
	/**
	 * True while a read started by getRouterInfo is running, so repeated main-thread calls start
	 * only one.
	 */
	private final AtomicBoolean refreshing = new AtomicBoolean();
	private String qrCodePath;

	public static RouterApplication getInstance() {
		return instance;
	}

	/** The router file index, kept by WebdavCacheService. */
	public static com.syrazo.router.service.webdav.IResourceCache getResourceCache() {
		return com.syrazo.router.service.webdav.WebdavCacheService.getResourceCache();
	}

	private com.syrazo.router.core.ResourceFactory resourceFactory;

	/** The phone's and the router's files (core.IResource), made on first use. */
	public synchronized com.syrazo.router.core.ResourceFactory getResourceFactory() {
		// synchronized makes concurrent first calls create and init a single factory.
		if (resourceFactory == null) {
			resourceFactory = new com.syrazo.router.core.ResourceFactory();
			resourceFactory.init(this);
		}
		return resourceFactory;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		com.bratenor.zhuiju.MyDataCenter.getInstance().initData(this);
		for (File dir : new File[] { CACHE_PATH, LOGO_PATH, CAMERA_PATH, DOWNLOAD_PATH, RECORDER_PATH }) {
			// mkdirs also creates missing parents such as APP_PATH, and leaves existing folders as
			// they are.
			dir.mkdirs();
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		new FileWriteHelper().fileWrite(this, new FileManager.OnDownLoadImageCallBack() {
			@Override
			public void getFile(File file) {
				// A null file leaves the path null, so getQR_CodePath can return null.
				qrCodePath = file == null ? null : file.getPath();
			}
		});
		// The router's state is read off the main thread when Wi-Fi connects (on Android also at the
		// start, from the sticky broadcast), so that getRouterInfo() on the main thread is current.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null && info.isConnected()) {
					// Each connected broadcast starts its own thread, without the refreshing flag,
					// so these reads can overlap; the last one to finish sets routerInfo.
					new Thread(new Runnable() {
						@Override
						public void run() {
							readRouterInfo();
						}
					}).start();
				}
			}
		}, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	void finishAllActivities() {
		// Loops over a copy, because onActivityDestroyed removes entries from the original list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/** The app's QR code picture, once copied out of the assets. */
	public String getQR_CodePath() {
		return qrCodePath;
	}

	public String getDefaultSDCardPath() {
		return ROOT_PATH.getPath();
	}

	/** The root folder of each storage of the phone, the default one first. */
	public String[] getExternalStorageDirectoryAll() {
		List<String> roots = new ArrayList<String>();
		roots.add(getDefaultSDCardPath());
		// Each entry is the app's folder on one storage, and the part before /Android/data/ is
		// that storage's root: "/storage/card/Android/data/pkg/files" adds "/storage/card". Null
		// entries for unavailable storages become "", which end > 0 skips, and roots already
		// listed, such as the default one, are not added twice.
		File[] dirs = getExternalFilesDirs(null);
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			String path = dirs[i] == null ? "" : dirs[i].getPath();
			int end = path.indexOf("/Android/data/");
			if (end > 0 && !roots.contains(path.substring(0, end))) {
				roots.add(path.substring(0, end));
			}
		}
		return roots.toArray(new String[roots.size()]);
	}

	/**
	 * The router's state. Off the main thread it is read from the router now; on the main thread
	 * the last state is returned and a new read starts in the background.
	 */
	public RouterInfo getRouterInfo() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return readRouterInfo();
		}
		// compareAndSet lets only one background read started from here run at a time; calls made
		// during it just return the last state.
		if (refreshing.compareAndSet(false, true)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						readRouterInfo();
					} finally {
						refreshing.set(false);
					}
				}
			}).start();
		}
		return routerInfo;
	}

	/** Reads the router's configuration (blocking; not on the main thread). */
	public RouterInfo readRouterInfo() {
		// Without Wi-Fi the router is not asked, and the state records no connection and no
		// configuration.
		boolean wifi = WifiInformationUtils.isWifiConnect(this);
		GetSysInfo sysInfo = null;
		if (wifi) {
			try {
				String reply = HttpManager.get(CloudRouter.getDevCgiURL("system", "getSysInfo"));
				sysInfo = GetSysInfo.parse(reply, CloudRouter.getRouterURL());
			} catch (Exception e) {
				Log.w(TAG, "router configuration not read: " + e);
			}
		}
		// One new object is assigned to the volatile field, so readers never see wifi and sysInfo
		// from two different reads.
		routerInfo = new RouterInfo(wifi, sysInfo);
		return routerInfo;
	}

	/** The router's WebDAV root (no closing slash), "" before the configuration was read. */
	public String getWebRootURL() {
		// The configuration is taken once into a local, so a concurrent read replacing routerInfo
		// cannot change it between the null test and the call.
		GetSysInfo sysInfo = routerInfo.getGetSysInfo();
		return sysInfo == null ? "" : sysInfo.getWebdavRootUrl();
	}

	/** The first volume's WebDAV folder (closing slash), "" before the configuration was read. */
	public String getWebRootSectionURL() {
		GetSysInfo sysInfo = routerInfo.getGetSysInfo();
		return sysInfo == null ? "" : sysInfo.getWebdavSectionFirstUrl();
	}

	public String getWebUser() {
		GetSysInfo sysInfo = routerInfo.getGetSysInfo();
		return sysInfo == null ? null : sysInfo.getWebdavUsername();
	}

	public String getWebPassword() {
		GetSysInfo sysInfo = routerInfo.getGetSysInfo();
		return sysInfo == null ? null : sysInfo.getWebdavPassword();
	}
}

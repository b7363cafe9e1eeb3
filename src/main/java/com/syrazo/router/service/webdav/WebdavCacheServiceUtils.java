/*
 * Static access point for WebdavCacheService. It starts and binds the service for each Context,
 * tracks each binding in a map, and keeps the connected binder in the shared mService field.
 * refreshCache and executeRequest forward to that binder. They do nothing while mService is null,
 * that is, before onServiceConnected fires, after a disconnect, or after the last unbind.
 */
package com.syrazo.router.service.webdav;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.syrazo.router.service.webdav.handler.WebdavRequestCallback;

import java.util.HashMap;

/**
 * 缓存本地局域网文件管理
 */
public class WebdavCacheServiceUtils {

	private static final String TAG = "WebdavCacheServiceUtils";

	public static WebdavCacheService.WebdavCacheServiceBinder mService = null;
	private static HashMap<Context, ServiceBinder> mConnectionMap = new HashMap<Context, ServiceBinder>();

	/**
	 * 绑定服务到当前进程
	 */
	public static void bindToService(Context context) {
		bindToService(context, null);
	}

	/**
	 * 绑定服务到当前进程
	 */
	public static void bindToService(Context context, SimpleCacheListener callback) {
		// The service is started before binding, and bindService is given flags 0, so the bind
		// does not create the service itself.
		context.startService(new Intent(context, WebdavCacheService.class));
		ServiceBinder binder = new ServiceBinder(callback);
		if (context.bindService((new Intent()).setClass(context, WebdavCacheService.class), binder, 0)) {
			mConnectionMap.put(context, binder);
		} else {
			Log.e(TAG, "Failed to bind to service");
		}
	}

	/**
	 * 解绑服务
	 */
	public static void unbindFromService(Context context) {
		// remove both looks up the binding and forgets it, so a second unbind for the same Context
		// only logs an error.
		ServiceBinder binder = mConnectionMap.remove(context);
		if (binder == null) {
			Log.e(TAG, "Trying to unbind for unknown Context");
		} else {
			context.unbindService(binder);
			// The service is stopped and mService cleared only when no Context remains bound.
			if (mConnectionMap.isEmpty()) {
				context.stopService(new Intent(context, WebdavCacheService.class));
				mService = null;
			}
		}
	}

	/**
	 * 重新缓存网络文件
	 */
	public static void refreshCache() {
		if (mService != null) {
			mService.refreshCache();
		}
	}

	/**
	 * 发送请求到WebdavCacheService中
	 */
	public static void executeRequest(WebdavRequestCallback listener) {
		if (mService != null) {
			mService.executeRequest(listener);
		}
	}

	/**************************************************** 服务-绑定 ****************************************************/
	/**
	 * 服务绑定
	 */
	private static class ServiceBinder implements ServiceConnection {
		SimpleCacheListener mCallback;

		ServiceBinder(SimpleCacheListener callback) {
			mCallback = callback;
		}

		/**
		 * 进程连接
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = (WebdavCacheService.WebdavCacheServiceBinder) service;
			// Each connection passes its own callback to the service, which may be null when
			// bindToService(Context) was used.
			mService.setOnCacheListener(mCallback);
		}

		/**
		 * 进程断开
		 */
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	}
}

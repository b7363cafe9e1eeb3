/*
 * check makes a GET request to the version URL, with the host remapped through HostSetting, on a
 * worker thread. It parses the body with Gson into AppVersion and posts the result to the main
 * looper. downLoad receives the version when one is present, and callBack receives the reason
 * otherwise. If downLoad throws, callBack also runs with that exception's text, so a caller can
 * get both calls for one check.
 */
package com.syrazo.router.service.checkupdate;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.syrazo.router.ui.phone.settings.upgrade.AppVersion;
import com.syrazo.router.ui.HostSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the cloud for the latest app version and reports it on the main thread: downLoad with the
 * version when the answer holds one, callBack with the reason otherwise.
 */
public class RefreshApp {

	public static final String CHECK_URL = "http://cloud.router-vendor.example/route/CloudService.svc/GetAppVersion?platform=android";

	public interface RefreshAppCallBack {
		void callBack(String result);

		void downLoad(AppVersion ver) throws NumberFormatException, Exception;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void check(final RefreshAppCallBack back) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppVersion ver = null;
				String error = null;
				try {
					String body = get(HostSetting.url(CHECK_URL));
					ver = new Gson().fromJson(body, AppVersion.class);
					// A body that parses to null, or has no Version, counts as a failure with the
					// reason "no version".
					if (ver == null || ver.Version == null) {
						ver = null;
						error = "no version";
					}
				} catch (Exception e) {
					// Network, HTTP status and parse errors all become the exception's toString as
					// the reason.
					error = e.toString();
				}
				final AppVersion result = ver;
				final String reason = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (result != null) {
								back.downLoad(result);
							} else {
								back.callBack(reason);
							}
						} catch (Exception e) {
							back.callBack(e.toString());
						}
					}
				});
			}
		}, "RefreshApp").start();
	}

	/**
	 * Reads the whole body and decodes it as UTF-8. A status other than 200 throws with the code,
	 * and the finally block disconnects in every case.
	 */
	static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("statusCode: " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

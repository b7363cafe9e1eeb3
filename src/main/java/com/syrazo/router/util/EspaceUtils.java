/*
 * Reads the display metrics from the context's resources, and reads the free bytes of the file
 * system under the application's root path, reported in kilobytes.
 */
package com.syrazo.router.util;

import android.content.Context;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.syrazo.router.application.RouterApplication;

/**
 * The phone's screen and free storage.
 */
public class EspaceUtils {

	public static DisplayMetrics getScreenSize(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** Free space of the default storage in KB, 0 when it cannot be read. */
	public static long getLocalHostSize(Context context) {
		try {
			StatFs stat = new StatFs(RouterApplication.ROOT_PATH.getPath());
			// Integer division drops the remainder, so 1535 free bytes are reported as 1 KB.
			return stat.getAvailableBytes() / 1024;
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}

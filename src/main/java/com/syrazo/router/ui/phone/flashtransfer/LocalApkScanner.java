package com.syrazo.router.ui.phone.flashtransfer;

import android.content.Context;
import android.os.Environment;

import com.syrazo.router.core.filemanager.ApkResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the APK files on the phone's storage, off the main thread, and reports them from there.
 */
public class LocalApkScanner extends LocalResourceScanner<ApkResourceInfo> {

	@Override
	public void startScan(final Context context) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ApkResourceInfo> list = new ArrayList<ApkResourceInfo>();
				scan(app, Environment.getExternalStorageDirectory(), list);
				notifyComplete(list);
			}
		}, "LocalApkScanner").start();
	}

	private void scan(Context context, File dir, List<ApkResourceInfo> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scan(context, file, list);
			} else if (file.getName().toLowerCase().endsWith(".apk")) {
				list.add(new ApkResourceInfo(context, file));
			}
		}
	}
}

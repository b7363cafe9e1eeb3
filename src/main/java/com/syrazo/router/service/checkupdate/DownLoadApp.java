/*
 * apkUrl must be set before showDownloadDialog is called on the main thread. That method shows a
 * non-cancellable progress dialog and downloads on a worker thread into the package name plus
 * ".apk", in the app's external files directory or, if there is none, its internal files
 * directory. Progress and the final result are posted to the main looper, where the dialog is
 * dismissed and either the installer opens or a failure toast appears.
 */
package com.syrazo.router.service.checkupdate;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of a newer version from apkUrl with a progress dialog, then hands it to the
 * system installer.
 */
public class DownLoadApp {

	public String apkUrl;
	public Dialog noticeDialog;
	private ProgressDialog downloadDialog;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void showDownloadDialog(final Context context) {
		downloadDialog = new ProgressDialog(context);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// getExternalFilesDir returns null when external storage is not available, so the internal
		// files directory is the fallback.
		final File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
		final File apk = new File(dir, context.getPackageName() + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					download(apk);
					ok = true;
				} catch (Exception e) {
					// The partial file is removed so a failed download never reaches the
					// installer.
					apk.delete();
				}
				final boolean done = ok;
				// Dialog and toast calls must run on the main thread, so the outcome is posted to
				// the handler created with the main looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						if (done) {
							installApk(context, apk);
						} else {
							Toast.makeText(context, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}, "DownLoadApp").start();
	}

	private void download(File apk) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any status other than 200 is a failure and ends in the failure toast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("statusCode: " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length; the bar then stays at 0 until the dialog
			// closes.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int len, count = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					count += len;
					if (total > 0) {
						// Multiplying as long keeps large files from overflowing int: 10,485,760
						// of 20,971,520 bytes gives 50.
						final int progress = (int) (count * 100L / total);
						handler.post(new Runnable() {
							@Override
							public void run() {
								downloadDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				out.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void installApk(Context context, File apk) {
		// The installer reads the file through its file:// address.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

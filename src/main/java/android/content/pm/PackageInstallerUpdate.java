/*
 * Downloads an APK from a URL on a background thread into the app's external files directory. It
 * then passes the file to AppPackageInstaller and logs the result code that comes back through
 * OnInstalledPackaged. The synchronized static startThread and stopThread share one slot, so at
 * most one update is registered at a time. Starting a new update interrupts the previous one. When
 * run ends, the thread clears the slot only if it still owns it.
 */
package android.content.pm;

import android.content.Context;
import android.net.Uri;
import android.studio.io.FileSystemUtils;
import android.studio.os.LogCat;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PackageInstallerUpdate extends Thread {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each is 20 s.
	 */
	final static int timeoutMs = 20000;
	/**
	 * The most recently started update. It is read and written only while holding the class lock.
	 */
	static PackageInstallerUpdate installThread;

	private Context context;
	private String url;

	public PackageInstallerUpdate(Context context, String url) {
		super(PackageInstallerUpdate.class.getSimpleName());
		this.context = context;
		this.url = url;
	}

	/**
	 * The earlier thread is only interrupted, not joined. Two quick calls leave only the second
	 * one registered.
	 */
	static public synchronized void startThread(Context context, String url) {
		stopThread();
		installThread = new PackageInstallerUpdate(context, url);
		installThread.start();
	}

	static public synchronized void stopThread() {
		if (installThread != null) {
			installThread.interrupt();
			installThread = null;
		}

	}

	public void run() {
		super.run();
		try {
			// 下载APK
			File apkFile = getTempApkFile();
			// A failed download throws into the catch below, so no install is attempted.
			executeDownload(url, apkFile);
			// 开始升级
			if (!Thread.currentThread().isInterrupted()) {
				AppPackageInstaller am = new AppPackageInstaller(context);
				am.installPackage(Uri.fromFile(apkFile),
						new OnInstalledPackaged() {
							@Override
							public void packageInstalled(String packageName,
									int returnCode) {
								if (returnCode == AppPackageInstaller.INSTALL_SUCCEEDED) {
									LogCat.i("Install succeeded");
								} else {
									LogCat.e("Install failed: " + returnCode);
								}
							}

						});
			}

		} catch (Exception e) {
			LogCat.e(e.toString());
		} finally {
			// An update started since then has replaced this thread and is left running.
			synchronized (PackageInstallerUpdate.class) {
				// A thread that has already been replaced must not clear the slot, or it would
				// drop the newer update.
				if (installThread == this) {
					stopThread();
				}
			}
		}
	}

	private File getTempApkFile() {
		// The file is named after the app's own package, so each download overwrites the previous
		// APK.
		File dir = context.getExternalFilesDir(null);
		return new File(dir, context.getPackageName() + ".apk");
	}

	private void executeDownload(String url, File filename) throws Exception {
		LogCat.i("media download... %s", url);
		HttpRequest request = HttpRequest.get(url);
		request.connectTimeout(timeoutMs).readTimeout(timeoutMs);
		// A response that request.ok() rejects stops here, before the output file is opened.
		if (!request.ok())
			throw new Exception("statusCode: " + request.code());
		InputStream inputSteram = request.buffer();
		FileSystemUtils.copy(inputSteram,
				new BufferedOutputStream(new FileOutputStream(filename)));
	}
}

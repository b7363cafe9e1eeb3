/*
 * Fetches remote images for MyImageView instances on a fixed thread pool, keeping decoded bitmaps
 * in a memory cache and downloaded files in a disk cache directory. downLoad serves a matching
 * cache hit at once, or wraps the view and URL in a LoadBean for a MyRunnable. That worker reads
 * the disk copy or downloads it, then posts a UIRunnable to the view's Activity. The view's tag
 * must hold the URL before downLoad is called, because isInOrder compares the two on the worker
 * and again on the UI thread to drop stale results. A failed fetch ends with a default picture.
 */
package com.syrazo.router.ui.imageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.izy.util.URLUtils;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private Context context;
	private LruCache<String, Bitmap> cache;
	private ExecutorService service;
	private File cacheFile;
	private class MyRunnable implements Runnable {
		private LoadBean bean;
		public MyRunnable(LoadBean bean) {
			this.bean = bean;
		}
		@Override
		public void run() {
			// isInOrder is true while the tag still equals the url. It is checked before the
			// fetch and again after it, so a finished fetch is not posted to a view that moved on.
			if (isInOrder(bean.getV(), bean.getUrl())) {
				 Bitmap bit = getBitmap2Url(bean.getUrl());
				if (bit != null) {
					cache.put(bean.getUrl(), bit);
				}
				if (isInOrder(bean.getV(), bean.getUrl())) {
					UIRunnable runnable = new UIRunnable(bean,bit);
					// The view's context is cast to Activity, so the view must have been created
					// with an Activity context to receive the result.
					Activity activity = (Activity) bean.getV().getContext();
					activity.runOnUiThread(runnable);
				}
			}
		}
	}
	private class UIRunnable implements Runnable {
		private LoadBean bean;
		private Bitmap bitmap;
		public UIRunnable(LoadBean bean, Bitmap bitmap) {
			this.bean = bean;
			this.bitmap = bitmap;
		}
		// 增加对比是否乱序的判断
		@Override
		public void run() {
			if (isInOrder(bean.getV(), bean.getUrl())) {
				if (bitmap == null) {
					// A null bitmap means the disk read or download failed. The default picture is
					// drawn centered, and setMatrix(true) is not called.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_pic);
					bean.getV().setImageHeight(bitmap.getHeight());
					bean.getV().setImageWidth(bitmap.getWidth());
					bean.getV().setScaleType(ImageView.ScaleType.CENTER);
					bean.getV().setImageBitmap(bitmap);
				} else {
					bean.getV().setImageHeight(bitmap.getHeight());
					bean.getV().setImageWidth(bitmap.getWidth());
					bean.getV().setScaleType(ImageView.ScaleType.MATRIX);
					bean.getV().setImageBitmap(bitmap);
					bean.getV().setMatrix(true);
				}
			}
		}
	}
	public ImageLoader(Context context) {
		this.context = context;
		int threads = Runtime.getRuntime().availableProcessors();
		// There is one worker per available processor. For example, a four-core device runs at
		// most four fetches at once and queues the rest.
		service = Executors.newFixedThreadPool(threads);
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Each bitmap counts its size in KB against an eighth of the heap limit.
		cache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		cacheFile = RouterApplication.CACHE_PATH;
	}

	public void downLoad(MyImageView v, String url) {
		// A cached bitmap is used directly only when the tag matches. Otherwise a job is queued,
		// and the worker's own tag check decides whether it does anything.
		if (v.getTag().toString().equals(url) && cache.get(url) != null) {
			v.setImageHeight(cache.get(url).getHeight());
			v.setImageWidth(cache.get(url).getWidth());
			v.setScaleType(ImageView.ScaleType.MATRIX);
			v.setImageBitmap(cache.get(url));
			v.setMatrix(true);
		} else {
			LoadBean bean = new LoadBean(url, v);
			service.submit(new MyRunnable(bean));
		}
	}

	// 判断是否乱序
	public boolean isInOrder(ImageView v, String tag) {
		String key = (v.getTag().toString());
		if (key != null && tag != null && key.equals(tag)) {
			return true;
		}
		return false;
	}

	private Bitmap getBitmap2Url(String url) {
		Bitmap bitmap = null;
		String filename = getFilenameForKey(url);

		File file = new File(cacheFile, filename);

		// If file is exist
		if (file.exists()) {
			if (BitMapUtils.decodeFile(file) != null) {
				bitmap = BitMapUtils.decodeFile(file);
			}
		} else {
			// The download is written to a ".temp" sibling and renamed only after the whole stream
			// is copied, so a partial download never takes the file name checked above.
			File tmpFile = new File(file.getAbsolutePath() + ".temp");
			try {
				String new_url = URLUtils.encodeURI(url);
				URL imageUrl = new URL(new_url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				// The router's WebDAV serves files to GET.
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setUseCaches(false);
				InputStream is = conn.getInputStream();
				copyStream(is, tmpFile, file);
				if (BitMapUtils.decodeFile(file) != null)
					bitmap = BitMapUtils.decodeFile(file);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private static String getFilenameForKey(String key) {
		// The key is split in two, and the String.hashCode of each half is written in decimal. For
		// example, "abcd" gives "ab" = 3105 and "cd" = 3169, so the file name is "~temp31053169".
		int firstHalfLength = key.length() / 2;
		String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
		localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
		return "~temp" + localFilename;
	}

	private void copyStream(InputStream is, File tempFile, File saveFile) throws IOException {

		OutputStream os = new FileOutputStream(tempFile);
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		os.flush();
		is.close();
		os.close();
		tempFile.renameTo(saveFile);
	}

	/**
	 * Pairs a URL with its target view so both travel together from downLoad through MyRunnable to
	 * UIRunnable.
	 */
	class LoadBean {
		private String url;
		private MyImageView v;

		public LoadBean(String url, MyImageView v) {
			this.url = url;
			this.v = v;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public MyImageView getV() {
			return v;
		}

		public void setV(MyImageView v) {
			this.v = v;
		}
	}
}

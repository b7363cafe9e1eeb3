/*
 * Shows a bitmap in an ImageView. It first checks a static soft-reference cache shared by every
 * loader, and otherwise runs the SimpleAsyncTask, whose doInBackground hands the stored uri to the
 * subclass's doInBackgroundLoader. onPostExecute caches the result and sets it on the view.
 */
package com.syrazo.router.fileshare;

import android.graphics.Bitmap;
import android.izy.os.SimpleAsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public abstract class AsynLoader extends SimpleAsyncTask<Bitmap> {
	static final String TAG = AsynLoader.class.getSimpleName();

	private ImageView imageView;
	private String uri;

	public void execute(ImageView imageView, String uri) {
		execute(imageView, uri, null);
	}

	public void execute(ImageView imageView, String uri, Object listener) {
		this.imageView = imageView;
		this.uri = uri;
		Bitmap bitmap = getCacheForBitmap(uri);
		// A hit calls onPostExecute directly on the caller's thread, without starting the task.
		if (bitmap != null) {
			onPostExecute(bitmap);
		} else {
			execute();
		}
	}
	
	protected abstract Bitmap doInBackgroundLoader(String uri);
	
	@Override
	protected Bitmap doInBackground() {
		return doInBackgroundLoader(uri);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A null result is stored too; its reference yields null, so the next lookup misses and
		// loads again.
		addCache(uri, result);
		if(result != null)
			imageView.setImageBitmap(result);
	}

	private static final Map<String, SoftReference<Bitmap>> mCacheMap = new HashMap<String, SoftReference<Bitmap>>();

	public void addCache(String url, Bitmap response) {
		mCacheMap.put(getCacheKey(url), new SoftReference<Bitmap>(response));
	}

	public Bitmap getCacheForBitmap(String url) {
		String cacheKey = getCacheKey(url);
		SoftReference<Bitmap> softReference = mCacheMap.get(cacheKey);
		return softReference != null ? softReference.get() : null;
	}

	// Key combines path, file length and modification time so changed files are reloaded
	private static String getCacheKey(String url) {
		StringBuilder sBuilder = new StringBuilder(url.length() + 12);
		sBuilder.append(url);
		sBuilder.append("#L");
		// Example: a 2048-byte file "/x/a.mp4" last modified at 1000 ms gives
		// "/x/a.mp4#L2048#M1000"; a missing file gives 0 for both values.
		sBuilder.append(new File(url).length());
		sBuilder.append("#M");
		sBuilder.append(new File(url).lastModified());
		return sBuilder.toString();
	}


}

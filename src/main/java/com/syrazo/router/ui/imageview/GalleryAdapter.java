/*
 * Supplies the gallery with one image view per file item, each starting as a spinning placeholder
 * and later filled with the decoded bitmap. getView tags the view with the item's path, then does
 * one of three things: reuses a bitmap from this adapter's memory cache, decodes a local file on a
 * MyAsyncTask, or hands a remote path to a lazily built ImageLoader. Both loading paths compare
 * the view's tag with the path before showing a result, so a view only draws the image for the
 * position it was built for.
 */
package com.syrazo.router.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.FileItem;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private List<FileItem> mdata;
	private Context context;
	private LruCache<String, Bitmap> cache;
	private ImageLoader loader;
	public GalleryAdapter(Context context, List<FileItem> mdata) {
		this.context = context;
		this.mdata   = mdata;
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Each bitmap counts its size in KB, so the cap is an eighth of the heap limit. For example,
		// a 64 MB heap gives 65536 / 8 = 8192 KB.
		cache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height gives the bitmap's size in bytes. For example, a
				// 1024-pixel-wide ARGB_8888 image has 4096 row bytes, so 768 rows count as 4096 *
				// 768 / 1024 = 3072 KB.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem item = mdata.get(position);
		final String url = item.getFilePath();
		String type = item.getLocationType();
		// A new view is built on each call, so its tag and placeholder belong to this position
		// alone.
		final MyImageView view = new MyImageView(context, 0, 0);
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setImageResource(R.drawable.progress_round);
		AnimationDrawable anim = (AnimationDrawable) view.getDrawable();
		anim.start();
		view.setMatrix(false);
		view.setTag(url);
		// Only this adapter's cache is checked here. Bitmaps fetched over the network go into
		// ImageLoader's own cache, which downLoad checks.
		if (cache.get(url) != null) {
			view.setImageHeight(cache.get(url).getHeight());
			view.setImageWidth(cache.get(url).getWidth());
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setImageBitmap(cache.get(url));
			view.setMatrix(true);
		} else {
			// A location type of "location" marks a local file path; any other type is passed to
			// the loader as a URL.
			if (type.trim().equals("location")) {
				new MyAsyncTask(view, url).execute(url);
			} else {
				// The loader and its thread pool are created for the first remote item and shared
				// by later ones.
				if (loader == null)
					loader = new ImageLoader(context);
				loader.downLoad(view, url);
			}
		}
		return view;
	}
	
	// 加载本地图片
	class MyAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		private String url;
		private MyImageView view;

		public MyAsyncTask(MyImageView view, String url) {
			this.view = view;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return BitMapUtils.decodeFile(new File(url));
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				String tag = view.getTag().toString();
				// The bitmap is cached and shown only if the view's tag still equals this task's
				// path; otherwise the result is dropped.
				if (tag != null && url != null && tag.trim().equals(url)) {
					cache.put(url, bitmap);
					view.setImageHeight(bitmap.getHeight());
					view.setImageWidth(bitmap.getWidth());
					view.setScaleType(ImageView.ScaleType.MATRIX);
					view.setImageBitmap(bitmap);
					view.setMatrix(true);
				}
			}
		}
	}
	
}

/*
 * Makes micro-size video thumbnails for AsynLoader through MediaThumbnailUtils, leaving caching
 * and display to the base class.
 */
package com.syrazo.router.fileshare;

import android.graphics.Bitmap;
import android.izy.media.MediaThumbnailUtils;
import android.provider.MediaStore;

public class AsynVideoLoader extends AsynLoader {

	@Override
	protected Bitmap doInBackgroundLoader(String url) {
		return MediaThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MICRO_KIND);
	}
	
}

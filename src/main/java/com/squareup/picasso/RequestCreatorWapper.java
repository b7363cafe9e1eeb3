/*
 * Subclasses `RequestCreator` for `PicassoWapper`; `resize` and `into` pass their arguments on to
 * the parent implementations.
 */
package com.squareup.picasso;

import android.net.Uri;
import android.widget.ImageView;

public class RequestCreatorWapper extends RequestCreator {
	public RequestCreatorWapper() {
		super();
	}
	public RequestCreatorWapper(Picasso picasso, Uri uri, int resourceId) {
		super(picasso, uri, resourceId);
	}
	
	@Override
	public RequestCreator resize(int targetWidth, int targetHeight) {
		return super.resize(targetWidth, targetHeight);
	}
	
	@Override
	public void into(ImageView target, Callback callback) {
		if (target.getWidth() <= 0) {
			target.getHeight();
		}
		super.into(target, callback);
	}
}

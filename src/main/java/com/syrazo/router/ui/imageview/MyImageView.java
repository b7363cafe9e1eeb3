package com.syrazo.router.ui.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * One page of the picture pager. Once a picture is in (setMatrix(true)), it is scaled down to fit
 * the viewer's screen (ImageViewerActivity.screenWidth/Height) and centred.
 */
public class MyImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setMatrix(boolean fit) {
		if (!fit || imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		int width = ImageViewerActivity.screenWidth > 0 ? ImageViewerActivity.screenWidth : imageWidth;
		int height = ImageViewerActivity.screenHeight > 0 ? ImageViewerActivity.screenHeight : imageHeight;
		float scale = Math.min(1f, Math.min((float) width / imageWidth, (float) height / imageHeight));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((width - imageWidth * scale) / 2, (height - imageHeight * scale) / 2);
		setImageMatrix(matrix);
	}
}

/*
 * Scales the picture by the larger of the width and height ratios, so it covers the view. The
 * matrix has no translation, so the top-left part stays in view.
 */
package com.bratenor.zhuiju.customview.cropimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the picture to fill the width and shows its top part.
 */
public class ImageViewTopCrop extends ImageView {
	public ImageViewTopCrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Drawable d = getDrawable();
		// With no drawable, or a zero intrinsic width, no matrix is set; a zero height is treated
		// as 1 so the division stays finite.
		if (d != null && d.getIntrinsicWidth() > 0) {
			float scale = Math.max((float) (r - l) / d.getIntrinsicWidth(),
					(float) (b - t) / Math.max(1, d.getIntrinsicHeight()));
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			setImageMatrix(m);
		}
		return super.setFrame(l, t, r, b);
	}
}

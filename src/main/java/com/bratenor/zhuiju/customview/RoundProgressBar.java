/*
 * Draws a grey full circle and, over it, an arc that runs clockwise from the top. The arc's sweep
 * is the clamped progress as a share of 360 degrees, and both setters redraw at once.
 */
package com.bratenor.zhuiju.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a progress of 0 to 100 in the progress colour over a grey ring.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private int cricleProgressColor = Color.GREEN;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setCricleProgressColor(int color) {
		this.cricleProgressColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the smaller side, at least 2 px, and the oval is inset by that
		// much: a 100 by 100 view draws a 10 px ring on the oval from 10 to 90.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(cricleProgressColor);
		// The arc starts at -90 degrees, the top; a progress of 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
	}
}

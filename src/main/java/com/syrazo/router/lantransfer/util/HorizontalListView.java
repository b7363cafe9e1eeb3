/*
 * Lays out every adapter item side by side from the left, each one centred vertically, shifted
 * left by the current scroll offset. A GestureDetector sees every touch first: drags change the
 * offset and ask for a new layout, and taps are matched against the children's bounds. A
 * DataSetObserver registered on the adapter asks for a new layout and redraw whenever the data
 * changes. Each layout rebuilds all children from the adapter and records the total content width
 * that limits the scroll.
 */
package com.syrazo.router.lantransfer.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right that scrolls sideways with a drag; a tap on an item reports it to
 * the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels the content is shifted left; scrollItemsBy keeps it between 0 and mContentWidth minus
	 * the view width.
	 */
	private int mScrollX;
	/**
	 * Sum of the measured widths of all children at the last layout, whatever the scroll.
	 */
	private int mContentWidth;
	private final Rect mHitRect = new Rect();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector go on to report scrolls and
				// taps for the same gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the content moves with the
				// finger.
				scrollItemsBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mHitRect);
					if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
						// The child index serves as the adapter position because onLayout adds
						// exactly one child per item, in order from position 0.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void scrollItemsBy(int dx) {
		// Example: content 1000 px in a 400 px view gives max 600, so an offset of 580 dragged by
		// 50 stops at 600; content narrower than the view gives max 0 and no scrolling.
		int max = Math.max(0, mContentWidth - getWidth());
		mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every pass drops all children and asks the adapter for new views of every item with no
		// view to reuse, so each drag step rebuilds the whole row.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		// The first child starts at minus the scroll offset, so scrolled-off items get negative x
		// and are clipped.
		int x = -mScrollX;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			// Centres the child vertically; a child as tall as the view gets top 0.
			int childTop = (height - child.getMeasuredHeight()) / 2;
			child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// x ends at the content's right edge minus the scroll, so adding the scroll back gives the
		// total width: three 200 px items scrolled by 100 end at x = 500, width 600.
		mContentWidth = x + mScrollX;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector claims an event, the children never receive it.
		return mGesture.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
}

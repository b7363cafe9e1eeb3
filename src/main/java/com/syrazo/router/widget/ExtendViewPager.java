/*
 * Turns pages on the main thread. startAutoCycle posts a runnable that moves one page forward with
 * animation, wrapping from the last page to the first, and that runnable posts itself again every
 * CYCLE_INTERVAL milliseconds for as long as the cycling flag is set. stopAutoCycle, which also
 * runs when the view is detached from its window, clears the flag and removes the pending post.
 */
package com.syrazo.router.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that can turn its pages by itself, one every few seconds, from the last page back to
 * the first.
 */
public class ExtendViewPager extends ViewPager {

	/**
	 * Delay between page turns, in milliseconds.
	 */
	static final long CYCLE_INTERVAL = 4000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean cycling;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (cycling && adapter != null && adapter.getCount() > 1) {
				// With 3 pages, item 2 moves to (2 + 1) % 3 = 0. An adapter with 0 or 1 page is
				// skipped, but the timer keeps running.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			if (cycling) {
				handler.postDelayed(this, CYCLE_INTERVAL);
			}
		}
	};

	public ExtendViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoCycle() {
		// Removing any pending post first keeps repeated starts from stacking several runnables,
		// which would turn the pages faster than the interval.
		handler.removeCallbacks(next);
		cycling = true;
		handler.postDelayed(next, CYCLE_INTERVAL);
	}

	public void stopAutoCycle() {
		cycling = false;
		handler.removeCallbacks(next);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoCycle();
		super.onDetachedFromWindow();
	}

	/**
	 * The adapter of an ExtendViewPager: pages are views, added by instantiateItem.
	 */
	public abstract static class LoopPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so the key object returned by instantiateItem is
			// compared with the page view by identity.
			return view == object;
		}
	}
}

/*
 * Makes the refreshable view a ListView whose setOnScrollListener wraps any listener it is given.
 * The wrapper forwards both callbacks to that listener. It also calls the last-item listener once
 * each time the last row comes into view.
 */
package com.bratenor.zhuiju.customview.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView that also reports when its last row comes into view, whatever scroll
 * listener the list is given.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private OnLastItemVisibleListener lastItemVisibleListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context) {
			@Override
			public void setOnScrollListener(final OnScrollListener l) {
				super.setOnScrollListener(new OnScrollListener() {
					private boolean lastShown;

					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (l != null) l.onScrollStateChanged(view, scrollState);
					}

					public void onScroll(AbsListView view, int first, int visible, int total) {
						// The last row is shown when the visible range reaches the end, for
						// example first 7 plus visible 3 of total 10. Firing only when shown turns
						// from false to true stops repeated scroll events from calling again.
						boolean shown = total > 0 && first + visible >= total;
						if (shown && !lastShown && lastItemVisibleListener != null) {
							lastItemVisibleListener.onLastItemVisible();
						}
						lastShown = shown;
						if (l != null) l.onScroll(view, first, visible, total);
					}
				});
			}
		};
		// Installs the wrapper even if callers never set a scroll listener, so last-item reports
		// work from the start.
		list.setOnScrollListener(null);
		return list;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}

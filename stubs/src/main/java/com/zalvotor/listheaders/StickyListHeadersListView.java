// Stand-in for StickyListHeaders' StickyListHeadersListView (not served by any registry): a ListView
// that shows a StickyListHeadersAdapter's header above the first row of each header id, and pins the
// top row's header while scrolling.
package com.zalvotor.listheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wraps each row of a StickyListHeadersAdapter in a vertical LinearLayout that holds the header
 * view above the item view. The header shows only on a section's first row, meaning the first row
 * whose header id differs from the row before it. After the list draws, the header of the top
 * visible row is painted over it. That painted header is pushed up when the second visible child
 * starts a new section. A plain ListAdapter is passed through unwrapped and gets no headers.
 */
public class StickyListHeadersListView extends ListView {

	private boolean areHeadersSticky = true;
	private StickyListHeadersAdapter headersAdapter;
	private View stickyHeader;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		this.areHeadersSticky = areHeadersSticky;
		invalidate();
	}

	/** A StickyListHeadersAdapter gets its headers shown; positions stay those of the adapter. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		headersAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
		stickyHeader = null;
		super.setAdapter(headersAdapter != null ? new HeadersAdapter(headersAdapter) : adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!areHeadersSticky || headersAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= headersAdapter.getCount()) {
			return;
		}
		stickyHeader = headersAdapter.getHeaderView(first, stickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
		// The next section's header pushes the pinned one up as it arrives.
		int top = getPaddingTop();
		if (getChildCount() > 1 && first + 1 < headersAdapter.getCount()
				&& headersAdapter.getHeaderId(first + 1) != headersAdapter.getHeaderId(first)) {
			top = Math.min(top, getChildAt(1).getTop() - stickyHeader.getMeasuredHeight());
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/** Each row: the section header (shown on the section's first row only) above the item. */
	private static class HeadersAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter adapter;

		HeadersAdapter(StickyListHeadersAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View header = null;
			View item = null;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				header = row.getChildAt(0);
				item = row.getChildAt(1);
			}
			View newHeader = adapter.getHeaderView(position, header, row);
			View newItem = adapter.getView(position, item, row);
			if (newHeader != header || newItem != item) {
				row.removeAllViews();
				row.addView(newHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.addView(newItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			boolean firstOfSection = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
			newHeader.setVisibility(firstOfSection ? View.VISIBLE : View.GONE);
			return row;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}
	}
}

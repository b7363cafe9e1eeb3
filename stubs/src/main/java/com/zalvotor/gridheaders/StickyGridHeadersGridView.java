// Stand-in for StickyGridHeaders' StickyGridHeadersGridView (not served by any registry): a GridView
// that starts each section of a StickyGridHeadersSimpleAdapter (by header id) or
// StickyGridHeadersBaseAdapter (by header counts) on a new row under a full-width header.
package com.zalvotor.gridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers here scroll away with their rows; the library's view keeps the current section's header
 * pinned at the top (sticky by default) and offers header click listeners.
 */
public class StickyGridHeadersGridView extends GridView {

	private HeadersAdapter headersAdapter;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headersAdapter = adapter instanceof StickyGridHeadersSimpleAdapter || adapter instanceof StickyGridHeadersBaseAdapter
				? new HeadersAdapter(this, adapter) : null;
		super.setAdapter(headersAdapter != null ? headersAdapter : adapter);
	}

	/** The listener gets the position in the given adapter; headers and blanks do not click. */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int original = originalPosition(position);
				if (original >= 0) {
					listener.onItemClick(parent, view, original, id);
				}
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int original = originalPosition(position);
				return original >= 0 && listener.onItemLongClick(parent, view, original, id);
			}
		});
	}

	private int originalPosition(int position) {
		return headersAdapter == null ? position : headersAdapter.cells.get(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headersAdapter != null && headersAdapter.columns != Math.max(getNumColumns(), 1)) {
			headersAdapter.rebuild();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private static final int HEADER = -1;
	private static final int BLANK = -2;

	/**
	 * Grid cells: a header cell and blanks fill the row that opens each section, then the
	 * section's items, then blanks to the end of the row. cells holds the adapter position of each
	 * item cell, HEADER or BLANK; headerOf the adapter position whose header a header cell shows.
	 */
	private static class HeadersAdapter extends BaseAdapter {
		private final StickyGridHeadersGridView grid;
		private final ListAdapter adapter;
		final List<Integer> cells = new ArrayList<Integer>();
		private final List<Integer> headerOf = new ArrayList<Integer>();
		int columns;

		HeadersAdapter(StickyGridHeadersGridView grid, ListAdapter adapter) {
			this.grid = grid;
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					rebuild();
				}

				@Override
				public void onInvalidated() {
					rebuild();
				}
			});
			build();
		}

		void rebuild() {
			build();
			notifyDataSetChanged();
		}

		private void build() {
			columns = Math.max(grid.getNumColumns(), 1);
			cells.clear();
			headerOf.clear();
			int count = adapter.getCount();
			int position = 0;
			int header = 0;
			while (position < count) {
				int sectionEnd;
				if (adapter instanceof StickyGridHeadersBaseAdapter) {
					StickyGridHeadersBaseAdapter base = (StickyGridHeadersBaseAdapter) adapter;
					sectionEnd = header < base.getNumHeaders() ? position + base.getCountForHeader(header) : count;
					header++;
				} else {
					StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) adapter;
					long id = simple.getHeaderId(position);
					sectionEnd = position + 1;
					while (sectionEnd < count && simple.getHeaderId(sectionEnd) == id) {
						sectionEnd++;
					}
				}
				sectionEnd = Math.min(Math.max(sectionEnd, position + 1), count);
				add(HEADER, position);
				fillRow();
				for (int i = position; i < sectionEnd; i++) {
					add(i, -1);
				}
				fillRow();
				position = sectionEnd;
			}
		}

		private void add(int cell, int header) {
			cells.add(cell);
			headerOf.add(header);
		}

		private void fillRow() {
			while (cells.size() % columns != 0) {
				add(BLANK, -1);
			}
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			int cell = cells.get(position);
			return cell >= 0 ? adapter.getItem(cell) : null;
		}

		@Override
		public long getItemId(int position) {
			int cell = cells.get(position);
			return cell >= 0 ? adapter.getItemId(cell) : cell;
		}

		@Override
		public boolean isEnabled(int position) {
			int cell = cells.get(position);
			return cell >= 0 && adapter.isEnabled(cell);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int cell = cells.get(position);
			if (cell == HEADER) {
				return adapter.getViewTypeCount();
			}
			if (cell == BLANK) {
				return adapter.getViewTypeCount() + 1;
			}
			return adapter.getItemViewType(cell);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cell = cells.get(position);
			if (cell >= 0) {
				return adapter.getView(cell, convertView, parent);
			}
			if (cell == BLANK) {
				return convertView != null ? convertView : new View(parent.getContext());
			}
			HeaderCell headerCell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(grid);
			View old = headerCell.getChildCount() > 0 ? headerCell.getChildAt(0) : null;
			View header = adapter instanceof StickyGridHeadersBaseAdapter
					? ((StickyGridHeadersBaseAdapter) adapter).getHeaderView(sectionIndex(position), old, headerCell)
					: ((StickyGridHeadersSimpleAdapter) adapter).getHeaderView(headerOf.get(position), old, headerCell);
			if (header != old) {
				headerCell.removeAllViews();
				headerCell.addView(header);
			}
			return headerCell;
		}

		private int sectionIndex(int position) {
			int index = -1;
			for (int i = 0; i <= position; i++) {
				if (cells.get(i) == HEADER) {
					index++;
				}
			}
			return index;
		}
	}

	/** The first cell of a header row; its header is as wide as the grid and draws over the blanks. */
	private static class HeaderCell extends FrameLayout {
		private final GridView grid;

		HeaderCell(GridView grid) {
			super(grid.getContext());
			this.grid = grid;
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			int height = 0;
			if (getChildCount() > 0) {
				getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = getChildAt(0).getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}
}

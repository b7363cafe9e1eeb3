package com.zalvotor.listheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link android.widget.ListAdapter} extension to support sticky list headers.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	/**
	 *
	 * Get the header view associated with the current item
	 *
	 * @param position
	 *            The adapter position of the item to get the header view for
	 * @param convertView
	 *            View to re-use if possible
	 * @param parent
	 *            The parent the headerView will be added to
	 * @return a header view for this item
	 * @see ListAdapter #getView(int, View, ViewGroup)
	 *
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Returns the header id for the item at the given position.
	 *
	 * @param position
	 *            The adapter position of the item to get the header id for
	 */
	long getHeaderId(int position);
}

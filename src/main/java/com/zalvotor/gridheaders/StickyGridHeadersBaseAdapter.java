package com.zalvotor.gridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link android.widget.ListAdapter} extension to support sticky grid headers,
 * with the items grouped under a known number of headers.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
	/**
	 * Should produce equivalent results to {@link android.widget.Adapter#getView(int, View, ViewGroup)},
	 * though it is called independently.
	 *
	 * @return a View that can be used as a header
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * The number of unique headers in your adapter.
	 */
	int getNumHeaders();

	/**
	 * The number of elements associated with the given header.
	 */
	int getCountForHeader(int header);
}

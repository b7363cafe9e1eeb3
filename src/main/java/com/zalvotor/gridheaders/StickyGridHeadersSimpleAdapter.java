package com.zalvotor.gridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link android.widget.ListAdapter} extension to support sticky grid headers,
 * where each position maps to a header id.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * Returns the header id for the item at the given position.
	 */
	long getHeaderId(int position);

	/**
	 * Should produce equivalent results to {@link android.widget.Adapter#getView(int, View, ViewGroup)},
	 * though it is called independently.
	 *
	 * @return a View that can be used as a header for the given position
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}

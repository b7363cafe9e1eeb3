/*
 * Copies a row's check-box state onto the bean at the same position in the adapter's list, so the
 * choice is kept on the data item rather than only in the view.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.widget.CompoundButton;

 final class CheckChangeListener implements
		CompoundButton.OnCheckedChangeListener {
	final DownloadActivity.DownloadAdapter adapter;
	private final int position;

	CheckChangeListener(
			DownloadActivity.DownloadAdapter adapter,  int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		adapter.items.get(position).setChoosed(b);
	}
}

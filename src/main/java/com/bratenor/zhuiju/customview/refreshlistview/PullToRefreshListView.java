/*
 * Supplies a plain ListView as the list inside the pull-down and push-up layout; all pull and push
 * behaviour comes from the base class.
 */
package com.bratenor.zhuiju.customview.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that loads more when pushed up at its bottom and refreshes when pulled down at its
 * top.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createAdapterView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}
}

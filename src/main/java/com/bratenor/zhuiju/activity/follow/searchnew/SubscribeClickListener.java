package com.bratenor.zhuiju.activity.follow.searchnew;

import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;

/**
 * The subscribe button of one search result row.
 */
final class SubscribeClickListener implements View.OnClickListener {
	final SearchResultFragment_new.SearchResultAdapter adapter;
	private final PlayBean bean;

	SubscribeClickListener(SearchResultFragment_new.SearchResultAdapter adapter, PlayBean bean) {
		this.adapter = adapter;
		this.bean = bean;
	}

	@Override
	public final void onClick(View v) {
		adapter.subscribe(bean);
	}
}

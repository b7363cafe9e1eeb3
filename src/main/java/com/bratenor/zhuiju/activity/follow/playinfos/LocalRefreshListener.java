/*
 * Connects the pull-to-refresh gesture on the local video list to LocalFragment.reload, so every
 * pull reruns the fragment's own load.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.widget.ListView;

import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshBase;

final class LocalRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final LocalFragment fragment;

	LocalRefreshListener(LocalFragment localFragment) {
		this.fragment = localFragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.reload();
	}

}

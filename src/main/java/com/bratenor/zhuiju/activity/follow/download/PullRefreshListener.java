/*
 * A pull-down gesture starts a new request for the full list. The handler ends the refresh
 * animation whether the request succeeds or fails.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.widget.ListView;

import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshBase;

final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final DownloadActivity activity;

	PullRefreshListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.downloadUtils.pullDownloadInfos();
		activity.updateEditButtons();
	}
}

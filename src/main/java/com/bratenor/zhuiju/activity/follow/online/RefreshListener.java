/*
 * Turns the pull direction into PageFragmentNew.pullPlays calls: pulling up loads the next page
 * and pulling down the previous one. onRefreshComplete runs right after the request is sent, not
 * when the reply arrives.
 */
package com.bratenor.zhuiju.activity.follow.online;

import com.bratenor.zhuiju.customview.refreshlistview.PullToRefreshBase;

final class RefreshListener implements PullToRefreshBase.OnRefreshListener 
{
	final PageFragmentNew  owner;

	RefreshListener(PageFragmentNew fragment)
	{
		super();
		owner = fragment;
	}

	@Override
	public final void onRefresh(int mode)
	{
		// mode : 1,向下拉 2,向上推

		if (mode == PullToRefreshBase.MODE_PULL_UP_TO_REFRESH)
		{
			owner.pullPlays(true);
		} else if (mode == PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH)
		{
			owner.pullPlays(false);
		}
		owner.refreshListView.onRefreshComplete();
	}
}

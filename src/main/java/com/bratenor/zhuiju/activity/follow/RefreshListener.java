/*
 * Handles a pull-to-refresh by reloading the plays and clearing scrollToBottom.
 */
package com.bratenor.zhuiju.activity.follow;

import android.util.Log;
import android.widget.ListView;

import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshBase;

final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>{
	final FollowFragment fragment;
	RefreshListener(FollowFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(FollowFragment.TAG, "onRefresh");
		fragment.pullPlays(true);
		// Cleared after pullPlays has only queued the request, so the reply is handled with the
		// flag false and the list selects its first row.
		fragment.scrollToBottom = false;
	}
	
}

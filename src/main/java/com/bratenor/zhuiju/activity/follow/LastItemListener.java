/*
 * Shows a short "End of List!" toast each time the pull-to-refresh list reports that its last item
 * has become visible.
 */
package com.bratenor.zhuiju.activity.follow;

import android.widget.Toast;

import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshBase;

final class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener{
	final FollowFragment fragment;
	
	LastItemListener(FollowFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onLastItemVisible() {
		Toast.makeText(fragment.getActivity(), "End of List!", Toast.LENGTH_SHORT)
		.show();
	}
	
}

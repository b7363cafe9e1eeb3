/*
 * Forwards a click to fragment.callBack.switchToOnline. The callback must be set before any click,
 * since it is called without a null check.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.view.View;

final class SwitchOnlineClickListener implements View.OnClickListener {
	final LocalFragment fragment;

	SwitchOnlineClickListener(LocalFragment localFragment) {
		this.fragment = localFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.callBack.switchToOnline();
	}

}

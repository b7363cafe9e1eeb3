/*
 * Lets the local-downloads page jump to the online page and open its download selection.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

final class LocalCallBackImpl implements PlayInfosActivity.LocalCallBackInter {
	LocalCallBackImpl(PlayInfosActivity activity) {
		this.activity = activity;
	}

	final PlayInfosActivity activity;

	@Override
	public void switchToOnline() {
		activity.viewPager.setCurrentItem(activity.fragments.size(), true);
		// The online fragment may not have registered its callback yet, so the null check avoids a
		// crash on that call.
		if (activity.onlineCallBack != null) {
			activity.onlineCallBack.switchToDownload();
		}
	}

}

/*
 * Lets the activity start download selection on the online fragment by simulating a click on its
 * download button, which runs that button's own click handler.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

final class OnlineCallBackImpl implements PlayInfosActivity.OnlineCallBackInter {
	final PlayVideosFragment fragment;

	OnlineCallBackImpl(PlayVideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void switchToDownload() {
		fragment.downloadButton.performClick();
	}

}

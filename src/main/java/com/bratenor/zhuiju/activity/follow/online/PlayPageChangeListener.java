/*
 * Only logs ViewPager page selections and scroll-state transitions, changing no paging behaviour;
 * lastState keeps the previous scroll state and starts at -1, so the first transition logs as
 * -1->state.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.support.v4.view.ViewPager;
import android.util.Log;

final class PlayPageChangeListener implements ViewPager.OnPageChangeListener {
	final PlaysClassifyActivity activity;
	private int lastState;

	PlayPageChangeListener(PlaysClassifyActivity activity) {
		this.activity = activity;
		lastState = -1;
	}

	public final void onPageSelected(int position) {
		Log.d(PlaysClassifyActivity.TAG, "onPageSelected" + position);
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public final void onPageScrollStateChanged(int state) {
		Log.d(PlaysClassifyActivity.TAG, "onPageScrollStateChanged" + this.lastState + "->" + state);
		this.lastState = state;
	}
}

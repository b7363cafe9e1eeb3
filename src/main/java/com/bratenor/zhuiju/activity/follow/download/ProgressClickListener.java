/*
 * Each row's progress control gets its own listener bound to that row's bean. A click asks the
 * device to pause the task if the bean is active, or to resume it otherwise.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.util.Log;
import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;

final class ProgressClickListener implements View.OnClickListener {
	final DownloadActivity.DownloadAdapter adapter;
	private final DownloadVideoBean bean;

	ProgressClickListener(
			DownloadActivity.DownloadAdapter adapter,  DownloadVideoBean bean) {
		this.adapter = adapter;
		this.bean = bean;
	}

	@Override
	public final void onClick(View view) {
		Log.d(adapter.TAG, "progress_rpb onClick");
		adapter.activity.downloadUtils.pushChangeVideoState(bean);
	}
}

/*
 * Forwards a click on a row's subscribe button to the fragment's pullSubscribe, using the bean
 * fixed at construction, so each row needs its own listener.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;

/**
 * 点击item上的订阅按钮后的监听器，用来拉取订阅的
 */
final class SubscribeClickListener implements View.OnClickListener {
	final PageFragmentNew.PlayAdapter adapter;
	private final PlayBean bean;

	SubscribeClickListener(PageFragmentNew.PlayAdapter adapter, PlayBean bean) {
		this.adapter = adapter;
		this.bean = bean;
	}

	public final void onClick(final View view) {
		adapter.fragment.pullSubscribe(bean);
	}
}

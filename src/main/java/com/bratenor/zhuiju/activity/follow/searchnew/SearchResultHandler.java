package com.bratenor.zhuiju.activity.follow.searchnew;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;

import java.util.List;

/**
 * Shows the search result: 0 lists the plays found (the empty view when none), 1 reports a
 * failure.
 */
final class SearchResultHandler extends Handler {
	final SearchResultFragment_new fragment;

	SearchResultHandler(SearchResultFragment_new fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			fragment.loadingDialog.dismiss();
			fragment.playList = (List<PlayBean>) msg.obj;
			fragment.adapter = fragment.new SearchResultAdapter(fragment.playList, fragment.resultListView.getContext());
			fragment.resultListView.setAdapter(fragment.adapter);
			fragment.emptyLayout.setVisibility(fragment.playList.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		case 1:
			fragment.loadingDialog.setResultStatusDrawable(false, "搜索失败,请重试");
			fragment.emptyLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}

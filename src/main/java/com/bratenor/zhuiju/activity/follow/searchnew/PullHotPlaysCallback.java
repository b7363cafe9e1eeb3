package com.bratenor.zhuiju.activity.follow.searchnew;

/**
 * Hot list reply, read as a search reply: message 0 with the plays, message 1 on any failure.
 */
final class PullHotPlaysCallback extends SearchResultRequestCallback {

	PullHotPlaysCallback(SearchHotFragment_new fragment) {
		super(fragment.handler, SearchHotFragment_new.TAG);
	}
}

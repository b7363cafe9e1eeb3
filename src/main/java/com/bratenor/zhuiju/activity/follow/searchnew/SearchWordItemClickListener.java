package com.bratenor.zhuiju.activity.follow.searchnew;

import android.view.View;
import android.widget.AdapterView;

/**
 * Searches for the tapped suggestion.
 */
final class SearchWordItemClickListener implements AdapterView.OnItemClickListener {
	final SearchWordsFragment fragment;

	SearchWordItemClickListener(SearchWordsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String word = (String) parent.getAdapter().getItem(position);
		((SearchActivity_new) fragment.getActivity()).changeToSearch(word);
	}
}

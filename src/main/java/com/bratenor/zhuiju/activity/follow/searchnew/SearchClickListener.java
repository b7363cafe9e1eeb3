/*
 * Runs a search when the search text is clicked. Empty input disables the search text and does
 * nothing else. Otherwise the keyword is stored on the activity, the keyboard is hidden, a new
 * result fragment is given the keyword and shown, and the keyword is added to candidates.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.text.TextUtils;
import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final SearchActivity_new activity;

    SearchClickListener(SearchActivity_new activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    	String keyword = activity.searchInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			activity.searchText.setEnabled(false);
			activity.searchText.setClickable(false);
		} else {
			
			activity.searchText.setEnabled(true);
			activity.searchText.setClickable(true);
			activity.keyword = keyword;
			activity.hideKeyboard();
			activity.resultFragment = SearchResultFragment_new.getInstance(activity);
			// The fragment reads keyword in requestSearch from onActivityCreated, so it is set
			// here before the switch.
			activity.resultFragment.keyword = activity.keyword;
			activity.switchFragment(activity.resultFragment);
			activity.candidates.add(activity.keyword);
		}
    }
}

/*
 * Runs the same search steps as SearchClickListener when the soft keyboard's search key is
 * pressed. It returns true to report the action as handled. Any other action id returns false, so
 * the editor's default handling goes ahead.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchActivity_new activity;

    SearchEditorActionListener(SearchActivity_new activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean flag;
        flag = true;
        //键盘搜索键(IME_ACTION_SEARCH)时的处理
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        	String keyword = activity.searchInput.getText().toString();
    		// Empty input still returns true, so the search key is consumed even though no search
    		// runs and no fragment switch happens.
    		if (TextUtils.isEmpty(keyword)) {
    			activity.searchText.setEnabled(false);
    			activity.searchText.setClickable(false);
    		} else {
    			
    			activity.searchText.setEnabled(true);
    			activity.searchText.setClickable(true);
    			activity.keyword = keyword;
    			activity.hideKeyboard();
    			
    			// Each search builds a new result fragment rather than reusing the previous one.
    			// The keyword must be assigned before switchFragment, because the new fragment
    			// sends it when its activity is created.
    			activity.resultFragment = SearchResultFragment_new.getInstance(activity);
    			activity.resultFragment.keyword = activity.keyword;
    			activity.switchFragment(activity.resultFragment);
    			activity.candidates.add(activity.keyword);
    		}
        } else {
        	flag = false;
        }
        return flag;
    }
}

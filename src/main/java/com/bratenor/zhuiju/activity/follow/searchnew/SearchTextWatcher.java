/*
 * Keeps the search text and the clear button in step with the input on each edit. Non-empty text
 * enables the search text in dark grey. Empty text disables it in light grey and switches back to
 * the activity's currentFragment. After each change, the clear layout shows only when the trimmed
 * text is non-empty.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    final SearchActivity_new activity;

    SearchTextWatcher(SearchActivity_new activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int cursorPosition, int beforeTextLength, int afterTextLength) {
    	// The text is read from the activity's input rather than from charSequence; both hold the
    	// current contents.
    	String keyword = activity.searchInput.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			activity.searchText.setEnabled(true);
			activity.searchText.setClickable(true);
			activity.searchText.setText(Html.fromHtml("<font color=#4A4A4A>搜索</font>"));
		} else {
			activity.searchText.setEnabled(false);
			activity.searchText.setClickable(false);
			activity.searchText.setText(Html.fromHtml("<font color=#A9A9A9>搜索</font>"));
			activity.switchFragment(activity.currentFragment);
		}
    	
    }


    @Override
    public final void beforeTextChanged(CharSequence charSequence, int cursorPosition, int afterTextLength, int beforeTextLength) {
    }


    @Override
    public final void afterTextChanged(Editable editable) {
    	// The text is trimmed here but not in onTextChanged. For example, input of only spaces
    	// enables search yet keeps the clear button hidden.
    	if (activity.searchInput.getText().toString().trim().length()>0){//输入框有文字时才显示删除按钮
			activity.clearSearchTextLayout.setVisibility(View.VISIBLE);
		}else{
			activity.clearSearchTextLayout.setVisibility(View.GONE);
		}
    }
}

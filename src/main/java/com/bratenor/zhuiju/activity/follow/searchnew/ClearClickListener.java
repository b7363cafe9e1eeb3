/*
 * On click, empties the search input and hides the clear-text layout, putting both back in their
 * empty-input state; the clicked view is not used.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    final SearchActivity_new activity;

    ClearClickListener(SearchActivity_new activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        
    	activity.searchInput.setText("");
    	activity.clearSearchTextLayout.setVisibility(View.GONE);
    }
}

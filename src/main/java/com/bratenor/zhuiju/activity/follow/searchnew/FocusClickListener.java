/*
 * On click, makes the search input focusable and gives the search box its pressed background. It
 * also sets the window to pan rather than resize when the soft keyboard opens.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.view.View;
import android.view.WindowManager;

import com.bratenor.zhuiju.R;

final class FocusClickListener implements View.OnClickListener {
    final SearchActivity_new activity;

    FocusClickListener(SearchActivity_new activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    	activity.searchInput.setFocusable(true);  
    	activity.searchLayout.setBackgroundResource(R.drawable.search_background_press);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}

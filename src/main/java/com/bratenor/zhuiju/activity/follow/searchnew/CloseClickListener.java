/*
 * On click, ends the search activity by passing it to ActivityUtil.finishActivity; the clicked
 * view is not used, and the listener holds only the activity.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.view.View;

import com.bratenor.zhuiju.commonutil.ActivityUtil;

final class CloseClickListener implements View.OnClickListener {
    final SearchActivity_new activity;

    CloseClickListener(SearchActivity_new activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    	ActivityUtil.finishActivity(activity);
    }
}

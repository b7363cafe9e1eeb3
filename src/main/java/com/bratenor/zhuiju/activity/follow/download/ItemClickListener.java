/*
 * In choose mode, a row click flips that bean's choose flag and redraws the list. The select-all
 * icon shows checked only when isAllChoosed reports that every row is chosen. Outside choose mode
 * this listener does nothing.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.view.View;
import android.widget.AdapterView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final DownloadActivity activity;

	ItemClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> listView, View view, int postion, long id) {
		/** DownloadVideoBean */
		DownloadVideoBean bean = (DownloadVideoBean) listView
				.getAdapter().getItem(postion);
		if (bean != null && activity.chooseMode) {
			// 是编辑模式
			// 把自己反转一下
			bean.setChoosed(!bean.isChoosed());
			activity.adapter.notifyDataSetChanged();
			boolean allChoosed = activity.isAllChoosed(activity.videos);
			if (allChoosed) {
				activity.selectAllIcon
						.setBackgroundResource(R.drawable.download_selectall_checked);
			} else {
				activity.selectAllIcon
						.setBackgroundResource(R.drawable.download_selectall_unchecked);
			}
		}
	}
}

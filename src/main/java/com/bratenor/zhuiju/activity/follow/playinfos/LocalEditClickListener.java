/*
 * With at least one local video, enters selection mode: it removes the list footer, vibrates for
 * 100 ms and swaps the editor bar for the control bar. With no videos it only shows a toast.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.bratenor.zhuiju.commonutil.ToastUtil;

final class LocalEditClickListener implements View.OnClickListener {
	final LocalFragment fragment;

	LocalEditClickListener(LocalFragment localFragment) {
		this.fragment = localFragment;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.videos != null && fragment.videos.size() > 0) {
			fragment.videoListView.removeFooterView(fragment.footView);

			Vibrator vibrator = (Vibrator) fragment.getActivity()
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			// A repeated click while already in choose mode still removes the footer and vibrates,
			// but changes nothing else.
			if (!fragment.chooseMode) {
				fragment.controlLayout.setVisibility(View.VISIBLE);
				fragment.chooseMode = true;
				fragment.controlLayout.setVisibility(View.VISIBLE);
				fragment.editorLayout.setVisibility(View.GONE);
				fragment.adapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showToastText("本地暂无下载");
		}
	}

}

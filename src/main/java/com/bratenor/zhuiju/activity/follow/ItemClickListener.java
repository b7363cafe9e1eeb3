/*
 * Opens the details screen for a tapped play, passing the bean and the local play type. It records
 * an analytics click for any non-null item.
 */
package com.bratenor.zhuiju.activity.follow;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.UmengUtil;

final class ItemClickListener implements AdapterView.OnItemClickListener{
	final FollowFragment fragment;
	ItemClickListener(FollowFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// The bean comes from whatever adapter the list view reports at the tapped position.
		PlayBean play = (PlayBean) parent.getAdapter()
				.getItem(position);
		if (play != null) {
			try {

				Intent intent = new Intent(fragment.getActivity(),
						PlayInfosActivity.class);
				intent.putExtra("play", play);
				intent.putExtra("playType", PlayInfosActivity.PLAY_TYPE_LOCAL);
				// A failure to launch is caught and turned into a retry toast instead of crashing.
				ActivityUtil.startActivity(fragment.getActivity(), intent);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(FollowFragment.TAG, "单击item出错");
				ToastUtil.showLongToastText("出错了,请重试");
			}
			// Outside the try block, so the event is logged even when the launch fails.
			UmengUtil.e_local_play_click_0(fragment.getActivity(), play.getPlayid(), play.getName());
		}
	}
	
}

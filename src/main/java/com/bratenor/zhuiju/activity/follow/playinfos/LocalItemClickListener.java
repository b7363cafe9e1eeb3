/*
 * Handles taps on a local episode row, with one meaning per mode: in choose mode the tap toggles
 * the row's check and keeps the select-all icon in step; otherwise it starts playback and records
 * the episode as played.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.view.View;
import android.widget.AdapterView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.commonutil.Utils;

final class LocalItemClickListener implements AdapterView.OnItemClickListener
{
	final LocalFragment fragment;
	
	LocalItemClickListener(LocalFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
	{
		// The row is read from the adapter passed in, so the index is taken as the adapter sees
		// it.
		final VideoBean videoBean = (VideoBean) arg0.getAdapter()
				.getItem(index);
		if (videoBean != null)
		{
			// The play id is stamped before either branch, so both the played-record key and
			// playback carry the fragment's play id.
			videoBean.setPlayid(fragment.play.getPlayid());
			if (fragment.chooseMode)
			{
				videoBean.setChecked(!videoBean.isChecked());
				fragment.adapter.notifyDataSetChanged();
				// The select-all icon is recomputed after every toggle; for example, unchecking
				// one of five checked rows flips it back to unchecked.
				if (fragment.isAllChoosed(fragment.videos))
				{
					fragment.selectAllView.setBackgroundResource(R.drawable.download_selectall_checked);
				}
				else
				{
					fragment.selectAllView.setBackgroundResource(R.drawable.download_selectall_unchecked);
				}
			}
			else
			{
				Utils.playVideo(fragment.getActivity(), videoBean);
				
				// Adding the id to an empty string turns it into the String key
				// setLocalPlayedVideo takes.
				Utils.setLocalPlayedVideo(fragment.getActivity(), videoBean.getPlayid() + "", videoBean.getVideoid());
			}
		}
	}
}

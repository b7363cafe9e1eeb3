/*
 * Leaves multi-select mode on the local episode list: it re-adds the footer view, unchecks every
 * video, swaps the control bar back to the edit bar, resets the select-all icon and flags, then
 * redraws the list.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.view.View;

import com.bratenor.zhuiju.R;

final class CancelChooseClickListener implements View.OnClickListener
{
	final LocalFragment fragment;
	
	CancelChooseClickListener(LocalFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		fragment.videoListView.addFooterView(fragment.footView);
		// Every check is cleared, so a later delete or select-all starts from nothing chosen.
		for (int i = 0; i < fragment.videos.size(); i++)
		{
			fragment.videos.get(i).setChecked(false);
		}
		fragment.controlLayout.setVisibility(View.GONE);
		fragment.editorLayout.setVisibility(View.VISIBLE);
		fragment.selectAllView.setBackgroundResource(R.drawable.download_selectall_unchecked);
		// Both flags are reset together, so the next select-all tap checks everything again.
		fragment.chooseMode = false;
		fragment.allSelected = false;
		fragment.adapter.notifyDataSetChanged();
	}
}

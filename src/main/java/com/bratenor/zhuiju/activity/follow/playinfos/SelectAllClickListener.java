/*
 * Toggles select-all in choose mode, using the fragment's allSelected flag: it checks or unchecks
 * every video, redraws the list, flips the flag and updates the select-all icon to match.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.view.View;

import com.bratenor.zhuiju.R;

/**全选*/
final class SelectAllClickListener implements View.OnClickListener
{
	final LocalFragment fragment;
	
	SelectAllClickListener(LocalFragment fragment)
	{
		this.fragment = fragment;
	}
	
	/**全选*/
	@Override
	public final void onClick(View v)
	{
		int i;
		// The stored flag, not the rows, decides the direction; after rows are toggled one by one,
		// a tap can still uncheck everything.
		if (fragment.allSelected)
		{
			for (i = 0; i < fragment.videos.size(); i++)
			{
				fragment.videos.get(i).setChecked(false);
			}
			fragment.adapter.notifyDataSetChanged();
			fragment.allSelected = false;
			fragment.selectAllView.setBackgroundResource(R.drawable.download_selectall_unchecked);
		}
		else
		{
			for (i = 0; i < fragment.videos.size(); i++)
			{
				fragment.videos.get(i).setChecked(true);
			}
			fragment.adapter.notifyDataSetChanged();
			fragment.allSelected = true;
			fragment.selectAllView.setBackgroundResource(R.drawable.download_selectall_checked);
		}
	}
}

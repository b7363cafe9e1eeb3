/*
 * Handles the delete button in choose mode: it gathers the checked videos from the fragment's list
 * and either warns that none are checked or passes them with the current play to removeVideos.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.ArrayList;
import java.util.List;

final class DeleteClickListener implements View.OnClickListener
{
	final LocalFragment fragment;
	
	DeleteClickListener(LocalFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		List<VideoBean> chosenVideos = new ArrayList<VideoBean>();
		for (int i = 0; i < fragment.videos.size(); i++)
		{
			if (fragment.videos.get(i).isChecked())
			{
				chosenVideos.add(fragment.videos.get(i));
			}
		}
		// An empty selection never reaches removeVideos; the user only gets a toast asking them to
		// tick episodes.
		if (chosenVideos.size() <= 0)
		{
			ToastUtil.showLongToastText("请勾选要删除的剧集");
		}
		else
		{
			fragment.removeVideos(fragment.play, chosenVideos);
		}
	}
}

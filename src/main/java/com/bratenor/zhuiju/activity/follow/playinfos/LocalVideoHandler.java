/*
 * Applies the results of asynchronous list and delete requests to LocalFragment's shared state:
 * videos, adapter, layouts and choose mode. A pulled list is filtered, sorted and given progress
 * before the list is redrawn. A successful delete removes the chosen videos, leaves choose mode
 * when nothing is left, and asks the online tab to reload its downloaded ids. Both pull outcomes
 * end the pull-to-refresh.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**控制Fragment中视频数据*/
final class LocalVideoHandler extends Handler
{
	/**Fragment声明*/
	final LocalFragment fragment;
	
	LocalVideoHandler(final LocalFragment fragment)
	{
		// The no-argument Handler constructor binds to the creating thread's Looper, so
		// handleMessage and all its view updates run on that thread.
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		Log.d(LocalFragment.TAG, "msg.what:" + msg.what);
		switch (msg.what)
		{
			case LocalVideoUtils.MSG_PULL_VIDEOS_SUCC:
			{
				List<VideoBean> videoList = (List<VideoBean>) msg.obj;
				List<VideoBean> tmpList = new ArrayList<VideoBean>();
				for (VideoBean video : videoList)
				{
					// Only videos in the "complete" state are kept; calling equals on the literal
					// also drops a null state without throwing.
					if ("complete".equals(video.getState()))
					{
						tmpList.add(video);
					}

				}
				// The existing list object is refilled, not replaced, because the listeners and
				// comparator read fragment.videos directly.
				fragment.videos.clear();
				fragment.videos.addAll(tmpList);
				fragment.sortVideos(fragment.videos);
				fragment.fillProgress(fragment.videos);
				fragment.adapter.notifyDataSetChanged();

				// The refresh spinner is stopped on success and on failure alike.
				fragment.listView.onRefreshComplete();
				break;
			}
			case LocalVideoUtils.MSG_PULL_VIDEOS_FAIL:
			{
				fragment.listView.onRefreshComplete();
				break;
			}
			case LocalFragment.MSG_REMOVE_VIDEOS_SUCC:
			{
				List<VideoBean> chosenVideos = (List<VideoBean>) msg.obj;
				// A null or empty list in obj is shown as a failed delete, even though the message
				// code says success.
				if (chosenVideos != null && chosenVideos.size() > 0)
				{
					for (int i = 0; i < chosenVideos.size(); i++)
					{
						// remove(Object) matches by equals; the chosen items came from this same
						// list, so each one is found.
						fragment.videos.remove(chosenVideos.get(i));
					}
					Log.d(LocalFragment.TAG, "videos size:" + fragment.videos.size());
					// 刷新数据
					fragment.adapter.setVideos(fragment.videos);
					// Once the last video is gone, choose mode is left and the footer is re-added,
					// as the cancel button does.
					if (fragment.videos.size() == 0)
					{
						fragment.controlLayout.setVisibility(View.GONE);
						fragment.editorLayout.setVisibility(View.VISIBLE);
						fragment.chooseMode = false;
						fragment.videoListView.addFooterView(fragment.footView);
					}
					// 在线 reads the box's downloaded ids again, so a deleted episode can be chosen again.
					PlayVideosFragment online = (PlayVideosFragment) ((PlayInfosActivity) fragment.getActivity()).fragments.get(1);
					online.pullDownloadedVideos(online.handler, online.playBean);
					ToastUtil.showLongToastText("删除成功");
				}
				else
				{
					ToastUtil.showLongToastText("删除失败");
				}
				break;
			}
			case LocalFragment.MSG_REMOVE_VIDEOS_FAIL:
			{
				ToastUtil.showLongToastText("删除失败");
				break;
			}
		}
	}
}

/*
 * Turns each message posted by DownloadUtils and its request callbacks into changes on the
 * activity: list refresh, progress polling, deletion, and pausing or resuming downloads. A
 * full-list pull replaces activity.videos and picks the first "active" row as activity.video; each
 * progress result is then compared with that row. Polling keeps itself going: every progress
 * result, success or failure, schedules the next MSG_DELAY_GET_PROGRESS. The loop ends only when a
 * delayed message finds activity.stopped set.
 */
package com.bratenor.zhuiju.activity.follow.download;

import static com.bratenor.zhuiju.activity.follow.download.DownloadUtils.*;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.CurrentDownloadVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;
import java.util.Random;

final class DownloadHandler extends Handler {
	final DownloadActivity activity;

	DownloadHandler(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_DELAY_GET_PROGRESS:
			// The stop flag is read when the delayed message arrives, not when it is scheduled, so
			// a tick already queued still ends the loop once the activity has stopped.
			if (!activity.stopped) {
				activity.downloadUtils.pullProgress();
			} else {
				Log.d(activity.logTag, "结束轮询进度");
			}
			break;
		case MSG_TO_PULL_ALL_DOWNLOAD_STATUS:
			Log.i(activity.logTag, "pullDownloadInfos");
			activity.downloadUtils.pullDownloadInfos();
			break;
		case MSG_PULL_ALL_DOWNLOAD_STATUS_SUCC:
			activity.loadingDialog.dismiss();
		/* List<DownloadVideoBean> */
			List<DownloadVideoBean> tempList = (List<DownloadVideoBean>) msg.obj;

			/* 获取之前的选择状态，保存到新列表中 */
			try {
				// Carries choose flags across a refresh. Each new bean takes the flag of the old
				// bean with the same playid and videoid, so selections made in edit mode survive
				// the list being rebuilt from new objects.
				if (tempList != null) {
					if (tempList.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							DownloadVideoBean bean = tempList.get(i);
							for (int j = 0; j < activity.videos.size(); j++) {
								DownloadVideoBean oldBean = activity.videos.get(j);
								boolean equalVideo = bean.isEqualVideo(oldBean.getPlayid(), oldBean.getVideoid());
								if (equalVideo) {
									bean.setChoosed(oldBean.isChoosed());
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(activity.logTag, "获取之前的选择状态，保存到新列表中:错误了");
			}
			// The old list object is dropped here; the adapter is pointed at the new one below.
			activity.videos = tempList;
		/* 视频 */
			activity.video = null;
			// activity.video is reset, then set to the first row whose state is "active". If no
			// row is active it stays null, and the next progress result then asks for another full
			// pull.
			if (activity.videos != null && activity.videos.size() > 0) {
				activity.setPauseStartVisible(false);
				// 找出正在下载的视频
				for (DownloadVideoBean bean : activity.videos) {
					if ("active".equals(bean.getState())) {
						activity.video = bean;
						activity.setPauseStartVisible(true);
						break;
					}
				}
				if (activity.adapter == null) {
					activity.adapter = activity.new DownloadAdapter(activity.videos, activity.getApplicationContext());
				} else {
					activity.adapter.setlist(activity.videos);
				}
			} else {
				// A missing or empty list takes the same path as a failed pull and clears the
				// screen.
				activity.handler.sendEmptyMessageDelayed(MSG_DATA_EMPTY, 0);
			}
			activity.refreshListView.onRefreshComplete();
			// After the first load the list jumps to its last row; before that it starts at the
			// top.
			if (activity.dataLoaded) {
				activity.listView.setSelection(activity.adapter.getCount() - 1);
			} else {
				activity.listView.setSelection(0);
			}
			break;
		case MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL:
			activity.loadingDialog.dismiss();
			activity.refreshListView.onRefreshComplete();
			activity.handler.sendEmptyMessageDelayed(MSG_DATA_EMPTY, 0);
			break;
		case MSG_DATA_EMPTY:
			// 清空列表
			activity.videos.clear();
			activity.adapter.notifyDataSetChanged();
			activity.setupTitleBar();
			Log.d(activity.logTag, "暂无下载");
			ToastUtil.showLongToastText("暂无下载");
			activity.updateEditButtons();
			break;
		case MSG_PULL_ACTIVE_TASK_STATUS_SUCC:
			// nextInt(1000) gives 0–999, so the next poll comes 1000–1999 ms later. It is
			// scheduled before anything else, so the loop goes on even when this result updates
			// nothing.
			int rand_time = new Random().nextInt(1000) + 1000;
			activity.handler.sendEmptyMessageDelayed(MSG_DELAY_GET_PROGRESS, rand_time);
			if (activity.video == null) {
				activity.handler.sendEmptyMessage(MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
			}

			/** CurrentDownloadVideoBean */
			CurrentDownloadVideoBean curVideo = (CurrentDownloadVideoBean) msg.obj;
			if (curVideo != null) {
				Log.d(activity.logTag, "当前进度:" + curVideo.getDownloadpercent() + ";当前速度：" + curVideo.getSpeed());
			}
			Log.d(activity.logTag, "时间:" + System.currentTimeMillis());
			if (curVideo != null && activity.video != null) {
				// Same playid and videoid means the same task, and its percent and speed are
				// updated in place. A different task means the device has moved on, so the tracked
				// row is marked 100 and the list is fetched again.
				if (activity.video.isEqualVideo(curVideo.getPlayid(), curVideo.getVideoid())) {
					activity.video.setDownloadpercent(curVideo.getDownloadpercent());
					activity.video.setSpeed(curVideo.getSpeed());
					activity.adapter.notifyDataSetChanged();
					activity.updateEditButtons();
				} else {
					// 当前下载任务已变化，标记为完成并重新拉取列表
					activity.video.setDownloadpercent(100);
					activity.handler.sendEmptyMessage(MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
				}
			}
			break;
		case MSG_PULL_ACTIVE_TASK_STATUS_FAIL:
			// After a failed poll the next one waits longer: 3000–3999 ms.
			int random_time = new Random().nextInt(1000) + 3000;
			activity.handler.sendEmptyMessageDelayed(MSG_DELAY_GET_PROGRESS, random_time);
			Log.d(activity.logTag, "获取下载进度失败");
			break;
		case MSG_REMOVE_VIDEOS_SUCC:
			/* List<DownloadVideoBean> */
			List<DownloadVideoBean> list = (List<DownloadVideoBean>) msg.obj;
			// Drops the deleted beans from the local list at once; the full pull sent below then
			// reloads the list from the device.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					activity.videos.remove(list.get(i));
				}
			}

			// With no rows left, the edit bar comes back and the delete bar is hidden.
			if (activity.videos.size() == 0) {
				activity.editBorderLayout.setVisibility(View.VISIBLE);
				activity.deleteBorderLayout.setVisibility(View.GONE);
			}
			activity.adapter.notifyDataSetChanged();
			activity.handler.sendEmptyMessage(MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
			break;
		case MSG_REMOVE_VIDEOS_FAIL:
			// Failures leave the loading dialog open, showing a failure status instead of
			// dismissing it.
			activity.loadingDialog.setResultStatusDrawable(false, "删除失败,请重试");
			break;
		case MSG_PAUSE_ALL_FAIL:
			activity.loadingDialog.setResultStatusDrawable(false, "全部暂停失败，请重试");
			break;
		case MSG_PAUSE_ALL_SUCC:
			// Only local state changes here. No refetch follows. As on the box, only rows that are
			// downloading or waiting are paused.
			for (int i = 0; i < activity.videos.size(); i++) {
				String state = activity.videos.get(i).getState();
				if ("active".equals(state) || "waiting".equals(state)) {
					activity.videos.get(i).setState("paused");
				}
			}
			activity.adapter.notifyDataSetChanged();
			activity.loadingDialog.dismiss();
			activity.setPauseStartVisible(false);
			break;
		case MSG_UNPAUSE_ALL_SUCC:
			activity.loadingDialog.dismiss();
			// Unlike pause-all, resume-all does not edit rows locally; the states are fetched
			// again from the device.
			activity.handler.sendEmptyMessage(MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
			activity.setPauseStartVisible(true);
			break;
		case MSG_UNPAUSE_ALL_FAIL:
			activity.loadingDialog.setResultStatusDrawable(false, "全部继续失败，请重试");
			break;
		case MSG_PAUSE_UNPAUSE_SUCC:
			Log.d(activity.logTag, "暂停/继续 成功");
			ToastUtil.showToastText("操作成功");
			activity.loadingDialog.dismiss();
			activity.handler.sendEmptyMessage(MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
			break;
		case MSG_PAUSE_UNPAUSE_FAIL:
			activity.loadingDialog.setResultStatusDrawable(false, "操作失败，请重试");
			ToastUtil.showToastText("操作失败，请重试");
			break;
		}
	}
}

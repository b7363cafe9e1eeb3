/*
 * Runs on the Looper of the thread that created it, as the no-argument Handler constructor
 * implies. It applies each result posted by the fragment's network callbacks to
 * PlayVideosFragment. Codes come in pairs: 0/1 for the episode list, 2/3 for a play address, 4/5
 * for adding downloads and 6/7 for downloaded ids. Code 0 chains into the downloaded-ids request,
 * whose answer (6 or 7) ends in updateDownloadedState.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.zhuiju.activity.follow.bean.OnlineVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;

import java.util.List;

final class PlayVideosHandler extends Handler {
	final PlayVideosFragment fragment;

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		Log.d(PlayVideosFragment.TAG, "msg.what:" + msg.what);
		switch (msg.what) {
		case 0: // online video list loaded
			fragment.onlineVideos = (List<OnlineVideoBean>) msg.obj;

			// The downloaded-ids request starts only after the list is stored, so onlineVideos is
			// already set when code 6 or 7 arrives.
			fragment.pullDownloadedVideos(fragment.handler, fragment.playBean);

			break;
		case 1: // loading the online video list failed
			Log.d(PlayVideosFragment.TAG, "获取在线视频失败,请重试");


			break;

		case 2: // play address loaded

			fragment.loadingDialog.dismiss();

			OnlineVideoBean theVideo = (OnlineVideoBean) msg.obj;
			// Only the first split's real URL is played; VideoDetailCallBack sends this code only
			// when the split list is not empty.
			String realurl = theVideo.getSplits().get(0).getRealurl();

			// The dialog has already been dismissed, so an empty URL or a detached fragment ends
			// with just a toast.
			if (TextUtils.isEmpty(realurl) || fragment.getActivity() == null) {
				ToastUtil.showLongToastText("播放失败：视频地址格式不正确");
				return;
			}
			VideoBean bean = new VideoBean(fragment.playBean.getPlayid(), theVideo
					.getVideoid(), realurl);
			bean.setName(theVideo.getName());
			Utils.playVideo(fragment.getActivity(), bean);

			theVideo.setPlay(true);
			// Clearing every lastPlayed flag first means at most one episode is marked as last
			// played.
			for (OnlineVideoBean video : fragment.onlineVideos) {
				video.setLastPlayed(false);
			}
			theVideo.setLastPlayed(true);


			Utils.setOnlinePlayedVideo(fragment.getActivity(), fragment.playBean.getPlayid()
					+ "", theVideo.getVideoid());


			fragment.adapter
					.notifyDataSetChanged();
			Log.d(PlayVideosFragment.TAG, "播放：" + theVideo.toString()
					+ "\n realurl" + realurl);
			break;
		case 3: // loading the play address failed
			fragment.loadingDialog.setResultStatusDrawable(false,
					"获取播放地址失败");

			Log.d(PlayVideosFragment.TAG, "获取播放地址失败");
			break;
		case 4: // download task added
			fragment.loadingDialog.dismiss();
			ToastUtil.showLongToastText("下载任务添加成功!");

			List<OnlineVideoBean> downloadedList = (List<OnlineVideoBean>) msg.obj;
			for (int i = 0; i < downloadedList.size(); i++) {
				downloadedList.get(i).setDownloaded(true);
				downloadedList.get(i).setChoosed(false);
			}

			fragment.adapter
					.notifyDataSetChanged();
			break;
		case 5: // adding the download task failed

			fragment.loadingDialog.setResultStatusDrawable(false,
					"下载失败,请重试");

			break;
		case 6: // ids of downloaded videos loaded
			fragment.downloadedIds = (List<Long>) msg.obj;
			PlayVideosFragment.updateDownloadedState(fragment);
			break;
		case 7: // loading the ids of downloaded videos failed
			// On failure the state is still updated, using whatever downloadedIds the fragment
			// already holds.
			PlayVideosFragment.updateDownloadedState(fragment);
			break;
		default:
			break;

		}
	}

	PlayVideosHandler(PlayVideosFragment fragment) {
		this.fragment = fragment;
	}
}

/*
 * Parses the active-task reply into a CurrentDownloadVideoBean and posts it as
 * MSG_PULL_ACTIVE_TASK_STATUS_SUCC. A network error, a non-OK status or a parse error posts
 * MSG_PULL_ACTIVE_TASK_STATUS_FAIL instead. The handler schedules the next poll on either code, so
 * each request posts exactly one message and keeps the polling loop alive.
 */
package com.bratenor.zhuiju.activity.follow.download;

import static com.bratenor.zhuiju.activity.follow.download.DownloadUtils.*;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.CurrentDownloadVideoBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import org.json.JSONObject;

final class PullProgressCallback extends RequestCallBack<String> {
	final DownloadUtils utils;

	PullProgressCallback(DownloadUtils utils) {
		this.utils = utils;
	}

	@Override
	public final void onFailure( HttpException e,  String arg1) {
		Log.e(utils.TAG, "onFailure:arg1->" + arg1);
		utils.handler.sendEmptyMessage(MSG_PULL_ACTIVE_TASK_STATUS_FAIL);

		// This toast appears on every failed poll, so it repeats for as long as the device cannot
		// be reached.
		ToastUtil.showToastText("网络有问题请重新操作");
	}

	@Override
	public final void onSuccess( ResponseInfo<String> arg0) {
		try {
			String data = arg0.result;
			Log.d(utils.TAG, "pullDownProcess:" + arg0.result);

			/** JSONObject */
			JSONObject jsonObject = new JSONObject(data);

			/** JSONObject */
			JSONObject status = jsonObject.optJSONObject("status");
			String errorcode = status.optString("errorcode");
			/* JSONObject */
			if (errorcode.equals("OK")) {
				// A missing data, video or progress object makes getJSONObject throw, and the
				// catch reports a failure.
				JSONObject dataJob = jsonObject.getJSONObject("data");
				/** JSONObject */
				JSONObject videoJob = dataJob.getJSONObject("video");
				/** JSONObject */
				JSONObject progressJob = dataJob.getJSONObject("progress");

				long playid = videoJob.optInt("playid");
				long videoid = videoJob.optInt("videoid");

				long total = progressJob.optInt("total");
				long complete = progressJob.optInt("complete");
				int downLoadPercent = 0;
				// Percent is rounded down. For example, complete 512 of total 2048 gives 51200 /
				// 2048 = 25. A total or complete of zero leaves 0, so there is no division by
				// zero.
				if (total != 0 && complete != 0) {
					downLoadPercent = (int) ((complete * 100) / total);
				}

				/* int */
				long speed = (int) dataJob.optLong("speed");
				// Missing playid, videoid, total or complete fields read as 0 through optInt.
				CurrentDownloadVideoBean curVideo = new CurrentDownloadVideoBean(
						playid, videoid, total, complete, downLoadPercent,
						speed);
				Message msg = utils.handler.obtainMessage();
				msg.what = DownloadUtils.MSG_PULL_ACTIVE_TASK_STATUS_SUCC;
				msg.obj = curVideo;
				utils.handler.sendMessage(msg);
			} else {
				utils.handler.sendEmptyMessage(MSG_PULL_ACTIVE_TASK_STATUS_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			utils.handler.sendEmptyMessage(MSG_PULL_ACTIVE_TASK_STATUS_FAIL);
		}
	}
}

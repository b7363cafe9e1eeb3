/*
 * Parses the local video list response and posts it to the given handler as a List<VideoBean>
 * under MSG_PULL_VIDEOS_SUCC. It posts MSG_PULL_VIDEOS_FAIL when the request fails, the status
 * errorcode is not "OK", parsing throws, or the list is empty.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalVideoListCallBack extends RequestCallBack<String> {
	LocalVideoListCallBack(Handler handler) {
		this.handler = handler;
	}

	private final Handler handler;

	@Override
	public final void onFailure(HttpException arg0, String arg1) {
		Log.d(LocalVideoUtils.TAG, "onFailure:" + arg1);

		// -101: loading the local video list failed
		handler.sendEmptyMessage(LocalVideoUtils.MSG_PULL_VIDEOS_FAIL);

	}

	@Override
	public final void onSuccess(ResponseInfo<String> arg0) {
		try {
			String result = arg0.result;
			Log.d(LocalVideoUtils.TAG, "本地视频列表信息:" + result);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject status = jsonObject.getJSONObject("status");

			// The body must hold status.errorcode and data.videolist; if either key is missing the
			// call throws and the result is handled as a failure.
			if ("OK".equals(status.getString("errorcode"))) {
				JSONArray videolist = jsonObject.getJSONObject("data")
						.getJSONArray("videolist");

				List<VideoBean> beans = Parser.parserLocalVideos(videolist);

				// An empty list is reported as failure, so receivers of the success code can rely
				// on having at least one video.
				if (beans.size() > 0) {

					// -100: local video list loaded
					Message msg = handler.obtainMessage();
					msg.what = LocalVideoUtils.MSG_PULL_VIDEOS_SUCC;
					msg.obj = beans;
					handler.sendMessage(msg);

				} else {
					handler.sendEmptyMessage(LocalVideoUtils.MSG_PULL_VIDEOS_FAIL);
				}
			} else {
				handler.sendEmptyMessage(LocalVideoUtils.MSG_PULL_VIDEOS_FAIL);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LocalVideoUtils.MSG_PULL_VIDEOS_FAIL);
		}
	}
}

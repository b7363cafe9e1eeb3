/*
 * Reports the result of a remove request. On an "OK" status it posts MSG_REMOVE_VIDEOS_SUCC with
 * the same list that was sent, so the handler removes those beans locally before fetching the list
 * again.
 */
package com.bratenor.zhuiju.activity.follow.download;

import static com.bratenor.zhuiju.activity.follow.download.DownloadUtils.*;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONObject;

final class RemoveVideosCallback extends RequestCallBack<String> {
	final DownloadUtils utils;
	/**
	 * Holds the list given to pushRemoveVideos without a type parameter; the handler casts msg.obj
	 * back to List<DownloadVideoBean>.
	 */
	private final List removedVideos;

	RemoveVideosCallback(DownloadUtils utils,
			 List list) {
		super();
		this.utils = utils;
		removedVideos = list;
	}

	@Override
	public final void onFailure( HttpException e,  String arg1) {
		Log.d(utils.TAG, "onFailure:" + arg1);
		utils.handler.sendEmptyMessage(MSG_REMOVE_VIDEOS_FAIL);
	}

	@Override
	public final void onSuccess( ResponseInfo<String> responseInfo) {
		try {
			String data = responseInfo.result;
			Log.d(utils.TAG, "pushRemoveVideos onSuccess:" + data);
			JSONObject jsonObject = new JSONObject(data);
			JSONObject status = jsonObject.optJSONObject("status");
			String errorcode = status.optString("errorcode");

			// Any other errorcode, a missing status or bad JSON posts MSG_REMOVE_VIDEOS_FAIL. The
			// local list is left as it was and only the dialog shows the failure.
			if ("OK".equals(errorcode)) {
				Message msg = utils.handler.obtainMessage();
				msg.what = MSG_REMOVE_VIDEOS_SUCC;
				msg.obj = removedVideos;
				utils.handler.sendMessage(msg);
			} else {
				utils.handler.sendEmptyMessage(MSG_REMOVE_VIDEOS_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			utils.handler.sendEmptyMessage(MSG_REMOVE_VIDEOS_FAIL);
		}
	}
}

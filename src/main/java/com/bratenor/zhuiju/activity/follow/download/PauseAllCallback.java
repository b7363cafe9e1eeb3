/*
 * Turns the pause-all reply into MSG_PAUSE_ALL_SUCC or MSG_PAUSE_ALL_FAIL on the shared handler.
 */
package com.bratenor.zhuiju.activity.follow.download;

import static com.bratenor.zhuiju.activity.follow.download.DownloadUtils.*;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

final class PauseAllCallback extends RequestCallBack<String> {
	final DownloadUtils utils;

	PauseAllCallback(DownloadUtils utils) {
		this.utils = utils;
	}

	@Override
	public final void onFailure( HttpException e,  String arg1) {
		Log.d(utils.TAG, "onFailure:" + arg1);
		// A network failure and a non-OK reply post the same code, so the user sees one failure
		// message for both.
		utils.handler.sendEmptyMessage(MSG_PAUSE_ALL_FAIL);
	}

	@Override
	public final void onSuccess( ResponseInfo<String> responseInfo) {
		try {
			String data = responseInfo.result;
			Log.d(utils.TAG, "pushRemoveVideos onSuccess:" + data);
			JSONObject jsonObject = new JSONObject(data);
			JSONObject status = jsonObject.optJSONObject("status");
			// Success needs status.errorcode equal to "OK". If status is missing, optJSONObject
			// returns null and this line throws; that case, like unparsable JSON, ends in the
			// catch and is reported as failure.
			String errorcode = status.optString("errorcode");

			if ("OK".equals(errorcode)) {
				Message msg = utils.handler.obtainMessage();
				msg.what = MSG_PAUSE_ALL_SUCC;
				utils.handler.sendMessage(msg);
			} else {
				utils.handler.sendEmptyMessage(MSG_PAUSE_ALL_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			utils.handler.sendEmptyMessage(MSG_PAUSE_ALL_FAIL);
		}
	}
}

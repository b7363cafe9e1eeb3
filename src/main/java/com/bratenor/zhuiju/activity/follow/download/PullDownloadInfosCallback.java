/*
 * Parses the reply listing all downloads. A non-empty parsed list is posted as
 * MSG_PULL_ALL_DOWNLOAD_STATUS_SUCC; in every other case MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL is
 * posted.
 */
package com.bratenor.zhuiju.activity.follow.download;

import static com.bratenor.zhuiju.activity.follow.download.DownloadUtils.*;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PullDownloadInfosCallback extends RequestCallBack<String> {
	final DownloadUtils utils;

	PullDownloadInfosCallback(DownloadUtils utils) {
		this.utils = utils;
	}

	@Override
	public final void onFailure( HttpException e,  String arg1) {
		Log.i(utils.TAG, "pullDownloadInfos onFailure:arg1->" + arg1);
		// On failure the handler dismisses the loading dialog, ends the refresh animation and
		// clears the list.
		utils.handler.sendEmptyMessage(MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL);
	}

	@Override
	public final void onSuccess( ResponseInfo<String> responseInfo) {
		try {
			String data = responseInfo.result;
			Log.d(utils.TAG, "pullDownloadInfos onSuccess:" + data);

			JSONObject jsonObject = new JSONObject(data);
			/** JSONObject */
			JSONObject status = jsonObject.optJSONObject("status");
			String errorcode = status.optString("errorcode");
			// Expected shape: {status:{errorcode:"OK"}, data:{list:[...]}}. getJSONObject and
			// getJSONArray throw when data or list is missing, and the catch reports that as
			// failure.
			if ("OK".equals(errorcode)) {
				/** JSONObject */
				JSONObject data_jsonobj = jsonObject.getJSONObject("data");
				/** JSONArray 数组中所有下载视频 */
				JSONArray list_jsonArr = data_jsonobj.getJSONArray("list");

				List<DownloadVideoBean> infos = Parser
						.parserDownloadVideos(list_jsonArr);

				// An empty list is reported as failure, not success, so the handler takes its
				// empty path: the list is cleared and the no-downloads toast is shown.
				if (infos.size() > 0) {
					Message msg = utils.handler.obtainMessage();
					msg.what = MSG_PULL_ALL_DOWNLOAD_STATUS_SUCC;
					msg.obj = infos;
					utils.handler.sendMessage(msg);
				} else {
					utils.handler
							.sendEmptyMessage(MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL);
				}
			} else {
				utils.handler
						.sendEmptyMessage(MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			utils.handler.sendEmptyMessage(MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL);
		}
	}
}

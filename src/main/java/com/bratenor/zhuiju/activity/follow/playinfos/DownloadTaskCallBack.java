/*
 * Reports the result of a request that adds download tasks to the PlayVideosFragment's handler.
 * Code 4 carries the list of videos that were sent. Code 5 covers network failure, a result code
 * other than the OK value, and any parse exception. The handler then either marks those videos as
 * downloaded or shows a failure on the loading dialog.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.OnlineVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;

import org.json.JSONObject;

final class DownloadTaskCallBack extends RequestCallBack<String> {
	final PlayVideosFragment fragment;

	/**
	 * The list is kept so that, on success, the handler receives exactly the videos this request
	 * was for.
	 */
	DownloadTaskCallBack(PlayVideosFragment playVideosFragment, List<OnlineVideoBean> list) {
		this.fragment = playVideosFragment;
		this.list = list;
	}

	private final List<OnlineVideoBean> list;



	@Override
	public final void onFailure(HttpException arg0, String arg1) {

		Log.d(PlayVideosFragment.TAG, "onFailure:arg1->" + arg0.getMessage()
				+ arg1);
		ToastUtil.showToastText("网络有问题请重新操作");

		// 5: adding the download task failed
		fragment.handler
				.sendEmptyMessage(5);

	}

	@Override
	public final void onSuccess(ResponseInfo<String> arg0) {
		try {
			String result = arg0.result;
			Log.d(PlayVideosFragment.TAG, "剧集的视频列表信息：" + "result:" + result);
			JSONObject jsonObject = new JSONObject(result);

			String resultcode = jsonObject.optString("resultcode");
			String msg = jsonObject.optString("resultinfo");

			// A missing resultcode reads as an empty string through optString, so it also ends in
			// code 5.
			if (OptCode.RESULET_OK.equals(resultcode)) {

				// 4: download task added
				Message msg2 = fragment.handler.obtainMessage();
				msg2.what = 4;
				msg2.obj = list;
				fragment.handler.sendMessage(msg2);

			} else {
				fragment.handler
						.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fragment.handler
					.sendEmptyMessage(5);
		}
	}
}

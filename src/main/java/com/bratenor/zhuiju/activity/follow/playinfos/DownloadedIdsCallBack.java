/*
 * Fetches the ids of videos already downloaded and passes them to a handler as a List<Long> under
 * code 6. Code 7 is sent on network failure, an errorcode other than "OK", or any parse problem.
 * Unlike the fragment's other callbacks, it posts to a handler given at construction rather than
 * to fragment.handler.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class DownloadedIdsCallBack extends RequestCallBack<String> {
	final PlayVideosFragment fragment;

	DownloadedIdsCallBack(PlayVideosFragment playVideosFragment,Handler handler) {		
		this.fragment = playVideosFragment;
		this.handler = handler;
	}

	private final Handler handler;

	@Override
	public final void onFailure(HttpException arg0, String arg1) {
		Log.d(PlayVideosFragment.TAG, "onFailure:" + arg1);
		// 7: loading the ids of downloaded videos failed
		handler.sendEmptyMessage(7);

	}

	@Override
	public final void onSuccess(ResponseInfo<String> arg0) {
		try {
			String result = arg0.result;
			Log.d(PlayVideosFragment.TAG, "下载过的视频:" + result);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject status = jsonObject.getJSONObject("status");

			// The response must contain status.errorcode and data.videoidlist. A missing key makes
			// getJSONObject or getJSONArray throw, which ends in code 7.
			if ("OK".equals(status.getString("errorcode"))) {
				JSONArray videoidlist = jsonObject.getJSONObject("data")
						.getJSONArray("videoidlist");
				List<Long> res = new ArrayList<Long>();
				for (int i = 0; i < videoidlist.length(); i++) {
					// Each id arrives as a JSON string, so ["12","40"] becomes [12, 40]. A numeric
					// element fails the cast and a non-numeric string fails Long.valueOf; both end
					// in code 7.
					res.add(Long.valueOf((String) videoidlist.get(i)));
				}
				// 6: ids of downloaded videos loaded
				Message msg = handler.obtainMessage();
				msg.what = 6;
				msg.obj = res;

				handler.sendMessage(msg);

			} else {

				handler.sendEmptyMessage(7);
			}

		} catch (Exception e) {
			e.printStackTrace();

			handler.sendEmptyMessage(7);
		}
	}
}

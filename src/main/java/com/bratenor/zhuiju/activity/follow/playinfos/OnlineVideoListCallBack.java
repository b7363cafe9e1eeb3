/*
 * Handles the online episode list response for PlayVideosFragment: an OK result code sends the
 * parsed rows as code 0, and other outcomes send code 1. A token error is the one case that may
 * recover. It fetches a new token through TokenUtils, with a RetryTokenResult that reloads the
 * list once the token arrives.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.OnlineVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class OnlineVideoListCallBack extends RequestCallBack<String> {
	OnlineVideoListCallBack(PlayVideosFragment fragment) {
		this.fragment = fragment;
	}

	final PlayVideosFragment fragment;

	@Override
	public final void onFailure(HttpException arg0, String arg1) {
		Log.d(PlayVideosFragment.TAG, "onFailure:arg1->" + arg0.getMessage()
				+ arg1);


		// 1: loading the online video list failed
		fragment.handler
				.sendEmptyMessage(1);

	}

	@Override
	public final void onSuccess(ResponseInfo<String> arg0) {
		try {
			String result = arg0.result;

			Log.d(PlayVideosFragment.TAG, "在线视频列表信息：" + "result:" + result);
			JSONObject jsonObject = new JSONObject(result);

			String resultcode = jsonObject.optString("resultcode");
			String msg = jsonObject.optString("resultinfo");

			if (OptCode.RESULET_OK.equals(resultcode)) {
				// On OK the response must carry a rows array; if it is absent the call throws,
				// which leads to the toast plus code 1.
				JSONArray jsonArray = jsonObject.getJSONArray("rows");

				List<OnlineVideoBean> videos = Parser
						.parserPlayVideos(jsonArray);

				// 0: online video list loaded
				Message msg2 = fragment.handler.obtainMessage();
				msg2.what = 0;
				msg2.obj = videos;
				fragment.handler.sendMessage(msg2);

			
			} else {
				if (TokenUtils.isTokenError(resultcode)) {
					// With a positive fragment.tokenRetryCount, a token error is reported as code
					// 1 at once rather than starting another token fetch.
					if (fragment.tokenRetryCount > 0) {
						fragment.handler
								.sendEmptyMessage(1);
						return;
					}
					// 从相关接口拿
					TokenUtils utils = new TokenUtils(fragment.getActivity(),
							new RetryTokenResult(this));
					// Nothing is sent to the handler here; the RetryTokenResult reports later,
					// either by reloading or by sending code 1.
					utils.getToken();
				} else {
					fragment.handler
							.sendEmptyMessage(1);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLongToastText("获取数据失败");

			fragment.handler
					.sendEmptyMessage(1);

		}
	}
}

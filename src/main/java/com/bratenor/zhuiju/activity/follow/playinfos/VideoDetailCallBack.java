/*
 * Fetches the splits of one episode after it is tapped, stores them on that OnlineVideoBean, and
 * sends the bean to the fragment's handler as code 2, which plays the first split. Network
 * failure, a result code other than OK, an empty split list or a parse error send code 3 with a
 * toast. All messages reach the handler through itemListener.fragment.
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
import com.bratenor.zhuiju.activity.follow.bean.SplitBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoDetailCallBack extends RequestCallBack<String> {
	/**
	 * The bean is kept so the handler receives the same object whose splits were just set.
	 */
	VideoDetailCallBack(
			PlayVideosFragment.PlayVideosItemListener itemListener,
			OnlineVideoBean videoBean) {
		this.itemListener = itemListener;
		this.video = videoBean;
	}

	private final OnlineVideoBean video;
	final PlayVideosFragment.PlayVideosItemListener itemListener;

	@Override
	public final void onFailure(HttpException arg0, String arg1) {
		Log.d(PlayVideosFragment.TAG, "onFailure:arg1->" + arg0.getMessage()
				+ arg1);

		// 3: loading the play address failed
		itemListener.fragment.handler
				.sendEmptyMessage(3);

		ToastUtil.showToastText("网络有问题请重新操作");

	}

	@Override
	public final void onSuccess(ResponseInfo<String> arg0) {
		try {
			String result = arg0.result;
			Log.d(PlayVideosFragment.TAG, "视频明细result:" + result);
			JSONObject jsonObject = new JSONObject(result);

			String resultcode = jsonObject.optString("resultcode");
			String msg = jsonObject.optString("resultinfo");

			if (OptCode.RESULET_OK.equals(resultcode)) {
				JSONArray jsonArray = jsonObject.getJSONArray("videosplits");

				List<SplitBean> beans = Parser.parserVideoSplits(jsonArray);

				// Splits are stored even when the list is empty, replacing whatever the bean held
				// before.
				video.setSplits(beans);
				// The non-empty check guarantees that the handler's get(0) on the splits finds an
				// element.
				if (beans.size() > 0) {
					// 2: play address loaded
					Message msg2 = itemListener.fragment.handler.obtainMessage();
					msg2.what = 2;
					msg2.obj = video;
					itemListener.fragment.handler.sendMessage(msg2);

				} else {
					itemListener.fragment.handler
							.sendEmptyMessage(3);
					ToastUtil.showLongToastText("数据出错:找不到地址");
				}
			} else {
				// The server's resultinfo text is appended to the toast to show why the request
				// was refused.
				itemListener.fragment.handler
						.sendEmptyMessage(3);
				ToastUtil.showLongToastText("数据出错:" + msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLongToastText("获取数据失败");
			itemListener.fragment.handler
					.sendEmptyMessage(3);
		}
	}

}

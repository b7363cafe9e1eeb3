package com.bratenor.zhuiju.activity.follow;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取已添加剧集列表的回调.
 */
final class PlayListCallback extends RequestCallBack<String> {

	/**
	 * The handler gets message 0 with the List<PlayBean> as obj (possibly empty). Every other
	 * outcome sends message 1 with no obj.
	 */
	PlayListCallback(FollowFragment followFragment) {
		fragment = followFragment;
	}

	final FollowFragment fragment;

	@Override
	public final void onFailure(HttpException error, String msg) {
		Log.d(FollowFragment.TAG, " onFailure:" + msg);
		// A transport failure sends the same message 1 as a bad status, so the handler cannot tell
		// these cases apart.
		fragment.handler.sendEmptyMessage(FollowFragment.MSG_LOAD_FAIL);
	}

	@Override
	public final void onSuccess(ResponseInfo<String> responseInfo) {
		String result;
		try {
			result = responseInfo.result;
			Log.d(FollowFragment.TAG, "添加的剧集列表信息:ok");
			// 获取数据状态信息
			JSONObject jsonObject = new JSONObject(result);
			JSONObject statusObject = jsonObject.getJSONObject("status");
			// Only the exact string "OK" counts as success. Any other errorcode is reported as
			// message 1.
			if ("OK".equals(statusObject.getString("errorcode"))) {
				// 剧集数据
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray playlistArr = dataObject.getJSONArray("playlist");
				List<PlayBean> adds = Parser.parserLocalPlays(playlistArr);
				// An empty playlist (parserLocalPlays drops the entry with playid 1) is message 0
				// too, and shows the empty view.
				if (adds != null) {
					Message msg = fragment.handler.obtainMessage();
					msg.what = FollowFragment.MSG_LOAD_OK;
					msg.obj = adds;
					fragment.handler.sendMessage(msg);
				} else {
					fragment.handler.sendEmptyMessage(FollowFragment.MSG_LOAD_FAIL);
				}
			} else {
				fragment.handler.sendEmptyMessage(FollowFragment.MSG_LOAD_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fragment.handler.sendEmptyMessage(FollowFragment.MSG_LOAD_FAIL);
		}
	}
}

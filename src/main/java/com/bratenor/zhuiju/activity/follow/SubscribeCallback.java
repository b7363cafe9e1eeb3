/*
 * Handles the server reply to a request about one series and reports the outcome to the owning
 * fragment's handler. Only a reply whose status.errorcode equals "OK" sends MSG_DELETE_OK with the
 * bean the callback was built for. A transport failure, any other code and an unparseable reply
 * each send MSG_DELETE_FAIL with no obj.
 */
package com.bratenor.zhuiju.activity.follow;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;

import org.json.JSONObject;

/**
 * 剧集操作请求的回调.
 */
final class SubscribeCallback extends RequestCallBack<String> {

	/**
	 * @param followFragment 所属页面
	 * @param bean 操作的剧集
	 */
	SubscribeCallback(FollowFragment followFragment, final PlayBean bean) {
		fragment = followFragment;
		this.bean = bean;
	}

	final FollowFragment fragment;
	/**
	 * Sent back as msg.obj on success, so the handler knows which series the request was about.
	 */
	private final PlayBean bean;

	@Override
	public final void onFailure(HttpException error, String msg) {
		Log.d(FollowFragment.TAG, "onFailure:" + msg);
		fragment.handler.sendEmptyMessage(FollowFragment.MSG_DELETE_FAIL);
	}

	@Override
	public final void onSuccess(ResponseInfo<String> responseInfo) {
		String result;
		try {
			result = responseInfo.result;
			Log.d(FollowFragment.TAG, "onSuccess:" + result);
			JSONObject jsonObject = new JSONObject(result);
			// optJSONObject returns null when status is absent; the next line then throws
			// NullPointerException, which the catch turns into MSG_DELETE_FAIL.
			JSONObject status = jsonObject.optJSONObject("status");
			String errorcode = status.optString("errorcode");
			if ("OK".equals(errorcode)) {
				Message msg = fragment.handler.obtainMessage();
				msg.what = FollowFragment.MSG_DELETE_OK;
				msg.obj = bean;
				fragment.handler.sendMessage(msg);
			} else {
				fragment.handler.sendEmptyMessage(FollowFragment.MSG_DELETE_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fragment.handler.sendEmptyMessage(FollowFragment.MSG_DELETE_FAIL);
		}
	}
}

/*
 * Handles the reply to a subscribe or unsubscribe request for one PlayBean, showing a loading
 * dialog from onStart until a reply or failure arrives. On a success code it flips the bean's
 * subscription flag and redraws the fragment's list. Other codes and malformed JSON show an error
 * toast.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧集订阅，或取消订阅的回调
 */
final class SubscribeCallBack extends RequestCallBack<String> {
	final PageFragmentNew fragment;
	private final PlayBean bean;
	LoadingDialogShow dialog;

	SubscribeCallBack(PageFragmentNew fragment, PlayBean bean) {
		this.fragment = fragment;
		this.bean = bean;
		dialog = new LoadingDialogShow(fragment.getActivity());
	}

	public final void onStart() {
		super.onStart();
		dialog.show();
		dialog.setMessage("请稍等...");
	}

	public final void onFailure(HttpException error, String msg) {
		dialog.dismiss();
		Log.d(PageFragmentNew.TAG + fragment.category, "onFailure msg:" + msg);
		ToastUtil.showToastText("网络有问题请重新操作");
	}

	public final void onSuccess(ResponseInfo<String> info) {
		dialog.dismiss();
		try {
			Log.d(PageFragmentNew.TAG + fragment.category, "subscribe result:" + info.result);
			JSONObject json = new JSONObject(info.result);
			String resultcode = json.optString("resultcode");
			json.optString("resultinfo");
			if (OptCode.RESULET_OK.equals(resultcode)) {
				// The toast is picked from the state before the flip: a bean that was subscribed
				// shows the unsubscribe message and then becomes false.
				ToastUtil.showToastText(bean.isIssubscibe() ? "取消订阅" : "订阅成功");
				bean.setIssubscibe(bean.isIssubscibe() ? false : true);
				fragment.adapter.notifyDataSetChanged();
			} else if ("2S0020".equals(resultcode)) {
				ToastUtil.showLongToastText("重启盒子试试?");
			} else {
				ToastUtil.showLongToastText("操作失败，请重试");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showLongToastText("操作失败，请重试");
		}
	}
}

/*
 * Handles the follow/unfollow request on PlayInfosActivity. A loading dialog is shown when the
 * request starts and dismissed on any response. An OK result code flips the PlayBean's subscribed
 * flag and restyles the action text to match; any failure leaves the flag unchanged and only shows
 * a toast.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class SubscribeCallBack extends RequestCallBack<String> {
	LoadingDialogShow loadingDialog;

	/**
	 * The dialog is created per callback, so each request owns its own dialog.
	 */
	SubscribeCallBack(PlayInfosActivity activity, PlayBean bean) {
		this.activity = activity;
		this.bean = bean;
		loadingDialog = new LoadingDialogShow(activity);
	}

	final PlayInfosActivity activity;
	private final PlayBean bean;

	@Override
	public void onStart() {
		super.onStart();
		loadingDialog.show();
		loadingDialog.setMessage("请稍等...");
	}

	@Override
	public final void onFailure(HttpException arg0, String arg1) {
		loadingDialog.dismiss();
		Log.d(PlayInfosActivity.TAG, "onFailure msg:" + arg1);
		ToastUtil.showToastText("网络有问题请重新操作");
	}

	@Override
	public final void onSuccess(ResponseInfo<String> arg0) {
		loadingDialog.dismiss();
		// Only JSONException is caught; the dialog was dismissed before parsing, so it closes
		// whatever the outcome.
		try {
			Log.d(PlayInfosActivity.TAG, "subscribe result:" + arg0.result);
			JSONObject jsonObject = new JSONObject(arg0.result);
			String resultcode = jsonObject.optString("resultcode");
			String msg = jsonObject.optString("resultinfo");
			if (OptCode.RESULET_OK.equals(resultcode)) {
				// The new state is the inverse of the old one rather than being read from the
				// response: false becomes true, and the label then shows 已追.
				bean.setIssubscibe(!bean.isIssubscibe());

				if (bean.isIssubscibe()) {
					activity.actionText.setText("已追");
					activity.actionText.setTextColor(activity.getResources()
							.getColor(R.color.play_had_follow));
				} else {
					activity.actionText.setText("追剧");
					activity.actionText.setTextColor(activity.getResources()
							.getColor(R.color.play_not_follow));

				}
			} else {
				ToastUtil.showLongToastText("操作失败，请重试:");
			}
		} catch (JSONException e) {

			e.printStackTrace();
			ToastUtil.showLongToastText("操作失败，请重试");
		}
	}

}

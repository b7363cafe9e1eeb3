package com.bratenor.zhuiju.activity.follow.searchnew;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import org.json.JSONObject;

/**
 * Subscribe reply of a search result row: 000000 flips the row's flag.
 */
final class SubscribeRequestCallback extends RequestCallBack<String> {
	final SearchResultFragment_new.SearchResultAdapter adapter;
	private final PlayBean bean;

	SubscribeRequestCallback(SearchResultFragment_new.SearchResultAdapter adapter, PlayBean bean) {
		this.adapter = adapter;
		this.bean = bean;
	}

	@Override
	public final void onFailure(HttpException error, String msg) {
		Log.d(SearchResultFragment_new.TAG, "subscribe onFailure:" + msg);
		ToastUtil.showToastText("网络有问题请重新操作");
	}

	@Override
	public final void onSuccess(ResponseInfo<String> info) {
		String resultcode;
		try {
			resultcode = new JSONObject(info.result).optString("resultcode");
		} catch (Exception e) {
			resultcode = "";
		}
		if (OptCode.RESULET_OK.equals(resultcode)) {
			ToastUtil.showToastText(bean.isIssubscibe() ? "取消订阅" : "订阅成功");
			bean.setIssubscibe(!bean.isIssubscibe());
			adapter.notifyDataSetChanged();
		} else if ("2S0020".equals(resultcode)) {
			ToastUtil.showLongToastText("重启盒子试试?");
		} else {
			ToastUtil.showLongToastText("操作失败，请重试");
		}
	}
}

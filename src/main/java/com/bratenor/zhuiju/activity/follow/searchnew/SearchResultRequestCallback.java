package com.bratenor.zhuiju.activity.follow.searchnew;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.Parser;

import org.json.JSONObject;

/**
 * Search reply: message 0 with the plays found, message 1 on any failure.
 */
class SearchResultRequestCallback extends RequestCallBack<String> {
	private final Handler handler;
	private final String tag;

	SearchResultRequestCallback(SearchResultFragment_new fragment) {
		this(fragment.handler, SearchResultFragment_new.TAG);
	}

	SearchResultRequestCallback(Handler handler, String tag) {
		this.handler = handler;
		this.tag = tag;
	}

	@Override
	public final void onFailure(HttpException error, String msg) {
		Log.d(tag, "onFailure:" + msg);
		handler.sendEmptyMessage(1);
	}

	@Override
	public final void onSuccess(ResponseInfo<String> info) {
		try {
			JSONObject json = new JSONObject(info.result);
			if (OptCode.RESULET_OK.equals(json.optString("resultcode"))) {
				Message msg = handler.obtainMessage(0);
				msg.obj = Parser.parserOnLinePlays(json.getJSONArray("rows"));
				handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(1);
	}
}

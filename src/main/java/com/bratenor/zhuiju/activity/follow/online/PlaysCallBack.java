/*
 * Handles the reply to a play-list request for a PageFragmentNew and reports the outcome through
 * the fragment's handler. A success code yields the parsed PlayBean list in a message with what 0.
 * A token error triggers one token refresh through TokenUtils and TokenCallBack, which repeats the
 * request. Every other outcome, including a parse exception, sends STATE_ERROR.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PlaysCallBack extends RequestCallBack<String> {
	final PageFragmentNew fragment;

    PlaysCallBack(PageFragmentNew fragment) {
		this.fragment = fragment;
	}

	public final void onFailure(HttpException error, String msg) {
		Log.d(PageFragmentNew.TAG + this.fragment.category, "onFailure:arg1->" + error.getMessage() + msg);
		fragment.handler.sendEmptyMessage(PageFragmentNew.STATE_ERROR);
		ToastUtil.showLongToastText("网络不可用");
	}

	public final void onSuccess(ResponseInfo<String> info) {
		try {
			String result = info.result;
			Log.d(PageFragmentNew.TAG + this.fragment.category, "剧集分类:" + this.fragment.category);
			JSONObject json = new JSONObject(result);
			String resultcode = json.optString("resultcode");
			if (OptCode.RESULET_OK.equals(resultcode)) {
				JSONArray rows = json.getJSONArray("rows");
				List<PlayBean> plays = Parser.parserOnLinePlays(rows);
				Log.d(PageFragmentNew.TAG + this.fragment.category, this.fragment.pageNum + ":" + plays.size());
				// Resetting the counter after a good reply allows one token refresh again on a
				// later request.
				fragment.tokenRetryCount = 0;
				Message msg = fragment.handler.obtainMessage();
				msg.what = 0;
				msg.obj = plays;
				fragment.handler.sendMessage(msg);
			} else if (TokenUtils.isTokenError(resultcode) && fragment.tokenRetryCount <= 0) {
                fragment.tokenRetryCount++;
                new TokenUtils(fragment.getActivity(), new TokenCallBack(this)).getToken();
            } else
				fragment.handler.sendEmptyMessage(PageFragmentNew.STATE_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			fragment.handler.sendEmptyMessage(PageFragmentNew.STATE_ERROR);
		}
	}
}

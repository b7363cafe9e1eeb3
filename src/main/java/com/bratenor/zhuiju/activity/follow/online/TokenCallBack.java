/*
 * Finishes the token refresh started by PlaysCallBack. Both outcomes reload the stored token into
 * MyDataCenter.token. Success repeats pullPlays with the fragment's pullUp flag, and failure shows
 * a toast and sends STATE_ERROR to the fragment's handler.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.util.Log;

import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;

final class TokenCallBack extends DefaultTokenResult {
	final PlaysCallBack playsCallBack;

	TokenCallBack(PlaysCallBack playsCallBack) {
		this.playsCallBack = playsCallBack;
	}

	public final void onGetTokenSuccess() {
		MyDataCenter.token = SpUtils.getToken();
		Log.d(PageFragmentNew.TAG + this.playsCallBack.fragment.category, "获取token成功:" + MyDataCenter.token);
		// pullUp is read at this moment, not when the first request began.
		playsCallBack.fragment.pullPlays(playsCallBack.fragment.pullUp);
	}

	public final void onGetTokenFail() {
		MyDataCenter.token = SpUtils.getToken();
		Log.d(PageFragmentNew.TAG + this.playsCallBack.fragment.category, "获取token失败:" + MyDataCenter.token);
		ToastUtil.showLongToastText("获取token失败");
		playsCallBack.fragment.handler.sendEmptyMessage(PageFragmentNew.STATE_ERROR);
	}
}

/*
 * Completes the token request that MyDataCenter.initApp starts, copying the token saved in SpUtils
 * into the static MyDataCenter.token on both success and failure.
 */
package com.bratenor.zhuiju;

import android.util.Log;

import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.commonutil.SpUtils;

/**
 * Both callbacks assign the same value, so after either one token holds whatever SpUtils currently
 * stores.
 */
final class TokenCallback extends DefaultTokenResult {
	final MyDataCenter center;

	TokenCallback(MyDataCenter center) {
		this.center = center;
	}

	@Override
	public final void onGetTokenSuccess() {
		Log.d("token","onGetTokenSuccess");
		center.token = SpUtils.getToken();
	}

	@Override
	public final void onGetTokenFail() {
		Log.d("token","onGetTokenFail");
		center.token = SpUtils.getToken();
	}
}

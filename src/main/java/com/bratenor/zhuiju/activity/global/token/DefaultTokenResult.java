package com.bratenor.zhuiju.activity.global.token;

/**
 * Outcome of TokenUtils.getToken, called on the main thread.
 */
public abstract class DefaultTokenResult {
	public abstract void onGetTokenSuccess();

	public abstract void onGetTokenFail();
}

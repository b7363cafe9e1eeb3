/*
 * Posts with an empty form-encoded body, so all data must already be in the URL, through
 * HttpManager.send without dialog texts.
 */
package com.syrazo.router.http;

import android.content.Context;

/**
 * A POST with an empty body (the data is in the URL) in the background.
 */
public class HttpPostRequest extends HttpManager {

	public HttpPostRequest(Context context) {
		super(context);
	}

	public void execute(String url, OnHttpCallBack callBack) {
		send(null, "POST", url, "application/x-www-form-urlencoded", "", callBack);
	}
}

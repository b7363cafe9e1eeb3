/*
 * Appends the parameters to the URL as a query string and hands a GET to HttpManager.send.
 */
package com.syrazo.router.http;

import android.content.Context;

/**
 * A GET in the background; params (may be "") is added as the query string.
 */
public class HttpGetRequest extends HttpManager {

	public HttpGetRequest(Context context) {
		super(context);
	}

	/** texts: the dialog's title and message, shown after setDialogShow(). */
	public void execute(String[] texts, String url, String params, OnHttpCallBack callBack) {
		if (params != null && params.length() > 0) {
			// Joins with & when the URL already has a query; for example, a?x=1 plus y=2 gives
			// a?x=1&y=2.
			url = url + (url.contains("?") ? "&" : "?") + params;
		}
		send(texts, "GET", url, null, null, callBack);
	}

	public void execute(String url, String params, OnHttpCallBack callBack) {
		// Without texts, an enabled dialog shows an empty message.
		execute(null, url, params, callBack);
	}
}

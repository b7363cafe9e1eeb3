/*
 * Sends the JSON string as the UTF-8 body of a POST through HttpManager.send, labelled as JSON.
 */
package com.syrazo.router.http;

import android.content.Context;

/**
 * A POST of a JSON body in the background.
 */
public class HttpJsonRequest extends HttpManager {

	public HttpJsonRequest(Context context) {
		super(context);
	}

	/** texts: the dialog's title and message, shown after setDialogShow(). */
	public void execute(String[] texts, String url, String json, OnHttpCallBack callBack) {
		// A null json sends no body, since send treats null as none.
		send(texts, "POST", url, "application/json; charset=utf-8", json, callBack);
	}
}

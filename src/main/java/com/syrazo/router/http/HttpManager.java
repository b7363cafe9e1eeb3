/*
 * Base for the request classes. Subclasses call send, which optionally shows a progress dialog,
 * runs the blocking request in an AsyncTask and delivers the body, or "" on failure, on the main
 * thread. request holds the shared HTTP logic and can also be called directly from background
 * threads, as get does. The dialog flag belongs to the instance and must be set before send is
 * called.
 */
package com.syrazo.router.http;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syrazo.router.widget.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP requests: each runs in the background and hands the reply body to an
 * OnHttpCallBack on the main thread ("" when the request failed), optionally behind a progress
 * dialog.
 */
public abstract class HttpManager {

	public interface OnHttpCallBack {
		void getHttpResult(String result);
	}

	/**
	 * Applied to both connecting and reading, 10 seconds each.
	 */
	static final int TIMEOUT = 10 * 1000;

	private final Context context;
	/**
	 * Read when send starts, not when the reply arrives.
	 */
	private boolean dialogShow;

	protected HttpManager(Context context) {
		this.context = context;
	}

	public void setDialogShow() {
		dialogShow = true;
	}

	public void setDialogHide() {
		dialogShow = false;
	}

	/** Sends the request; body null means none. */
	protected void send(String[] texts, final String method, final String url, final String contentType,
			final String body, final OnHttpCallBack callBack) {
		final Dialog dialog;
		// Only texts[1], the message, is shown; a null or one-element array shows an empty
		// message.
		if (dialogShow) {
			CustomProgressDialog progress = CustomProgressDialog.createDialog(context);
			progress.setMessage(texts != null && texts.length > 1 ? texts[1] : "");
			progress.show();
			dialog = progress;
		} else {
			dialog = null;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Timeouts, network errors and non-2xx replies all arrive as IOException and
					// so as an empty result.
					return request(method, url, contentType, body);
				} catch (IOException e) {
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed before the callback runs, and only if it is still
				// showing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				callBack.getHttpResult(result);
			}
		}.execute();
	}

	/** A blocking GET (not on the main thread). */
	public static String get(String url) throws IOException {
		return request("GET", url, null, null);
	}

	/** A blocking request; a reply other than 2xx is an IOException. */
	public static String request(String method, String url, String contentType, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			// Output is turned on only when there is a body. A null body sends nothing, while ""
			// sends a zero-length body, as HttpPostRequest does.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Checked before reading, because getInputStream throws for error codes; a 404, for
			// example, becomes IOException "HTTP 404 from" followed by the URL.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream; the loop also stops on a 0 read.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the reply declares.
			return bytes.toString("UTF-8");
		} finally {
			// Releases the connection on success and on failure alike.
			conn.disconnect();
		}
	}
}

/*
 * Loads the forum page into a WebView when the view is created. Each page start schedules a
 * 10-second timeout on the main-thread handler. The first of page finished, load error or timeout
 * decides the view: the page is shown, or the page is hidden behind the error layout, whose
 * refresh button reloads the page. isTimeout stops a finished event from showing the page after a
 * timeout or error has already shown the error layout.
 */
package com.syrazo.router.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrazo.router.R;

/**
 * The 品友会 tab: the forum page that MoreHelpActivity names, shown in a WebView the way
 * NetWorkActivity shows pages (links load in place, 10 s timeout or error shows the refresh view).
 */
public class PYHuiFragment extends Fragment {

	public static final String FORUM_URL = "http://bbs.router-vendor.example/forum.php?mobile=2";
	private static final int LOAD_TIMEOUT = 10 * 1000;

	private WebView mWebView;
	private View mErrorLayout;
	private View mProgressBar;
	/**
	 * Created with the fragment on the main thread, so timeoutTask touches the views on that
	 * thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set when the error view is shown and cleared only by the refresh button, so a finished event
	 * after stopLoading leaves the error view in place.
	 */
	private boolean isTimeout;

	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			timeout();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.more_about_help_web_activity, container, false);
		mWebView = (WebView) layoutView.findViewById(R.id.webView);
		mErrorLayout = layoutView.findViewById(R.id.errorLayout);
		mProgressBar = layoutView.findViewById(R.id.proWait);
		layoutView.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isTimeout = false;
				mWebView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mErrorLayout.setVisibility(View.GONE);
				// Goes through HostSetting each time, so a host preference changed since the first
				// load takes effect on refresh.
				mWebView.loadUrl(HostSetting.url(FORUM_URL));
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView instead of opening another app.
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				timeout();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Redirects or links post the task again; removeCallbacks removes every pending
				// copy, so no stale timeout fires after a finish.
				mHandler.postDelayed(timeoutTask, LOAD_TIMEOUT);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isTimeout) {
					mHandler.removeCallbacks(timeoutTask);
					mProgressBar.setVisibility(View.GONE);
					mErrorLayout.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.loadUrl(HostSetting.url(FORUM_URL));
		return layoutView;
	}

	@Override
	public void onDestroyView() {
		// Stops a pending timeout from touching views that no longer exist.
		mHandler.removeCallbacks(timeoutTask);
		super.onDestroyView();
	}

	private void timeout() {
		mHandler.removeCallbacks(timeoutTask);
		mWebView.stopLoading();
		mWebView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		isTimeout = true;
	}
}

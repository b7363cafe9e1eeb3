/*
 * Shows a web page in a WebView, with a spinner while it loads and an error panel with a refresh
 * button on failure; the URL and title come from the launching Intent. The WebViewClient posts
 * timeoutTask on each page start. If ten seconds pass or a load error is reported, timeout stops
 * loading and shows the error panel; otherwise onPageFinished calls loadSuccess. isTimeout keeps a
 * late onPageFinished from revealing the WebView after a timeout, and refreshData clears it before
 * loading again.
 */
package com.syrazo.router.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.ui.file.utils.KeyUtils;

/**
 * 关于帮助，网页显示
 */
public class NetWorkActivity extends RouterActivity{

	private WebView mWebView;
	private RelativeLayout mErrorLayout;
	private ProgressBar mProgressBar;
	private Button mBtnRefresh;// 刷新
	private Handler mHandler;

	/**
	 * Milliseconds: 10 * 1000 gives a ten-second wait before a started page counts as failed.
	 */
	private static final int LOAD_TIMEOUT = 10 * 1000;

	/**
	 * Set by timeout and cleared only by refreshData; while it is true, a finished page is not
	 * shown.
	 */
	private boolean isTimeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_help_web_activity);
		String title = getIntent().getStringExtra("net_title");
		setTitle(title);

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.webView);
		mErrorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
		mProgressBar = (ProgressBar) findViewById(R.id.proWait);
		mBtnRefresh = (Button) findViewById(R.id.btnRefresh);
		mBtnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
			}
		});

		mHandler = new Handler();
		connection();
	}

	Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			timeout();
		}
	};

	@Override
	public void onStop() {
		// Removes any pending timeout so that timeout does not run on the views of a stopped
		// screen.
		mHandler.removeCallbacks(timeoutTask);
		super.onStop();
	}

	private void connection() {
		String url = getIntent().getStringExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient(){

			// Loads every link inside this WebView instead of handing it to another app; returning
			// true tells the WebView the URL was handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				timeout();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Redirects start new pages and post the task again; removeCallbacks in timeout
				// and loadSuccess drops every pending copy.
				mHandler.postDelayed(timeoutTask, LOAD_TIMEOUT);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isTimeout) {
					loadSuccess();
				}
			}

		});
	}

	public void backOnclick(View view){
		finish();
	}

	private void refreshData() {
		// Cleared first so the next onPageFinished can show the page; connection then loads the
		// Intent URL again.
		isTimeout = false;
		mWebView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);
		connection();
	}

	/**
	 * stopLoading can still lead to onPageFinished; setting isTimeout here makes that call skip
	 * loadSuccess.
	 */
	private void timeout() {
		mHandler.removeCallbacks(timeoutTask);
		mWebView.stopLoading();
		mWebView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		isTimeout = true;
	}

	private void loadSuccess() {
		mHandler.removeCallbacks(timeoutTask);
		mProgressBar.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

}

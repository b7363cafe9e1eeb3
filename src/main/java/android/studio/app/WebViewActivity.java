/*
 * Base activity whose whole content is one WebView, with the window progress bar following
 * page-load progress.
 */
package android.studio.app;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * web 容器
 */
public abstract class WebViewActivity extends ActivitySupport {
	protected final static String TAG = WebViewActivity.class.getSimpleName();

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, so this call comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		// 定义WebView控件
		webView = new WebView(this);
		setContentView(webView);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The chrome client reports 0 to 100, while the window bar spans 0 to 10000. For
				// example, 45 becomes 4500.
				WebViewActivity.this.setProgress(progress * 100);

			}
		});
	}
	
	protected WebView getWebView(){
		return webView;
	}

}

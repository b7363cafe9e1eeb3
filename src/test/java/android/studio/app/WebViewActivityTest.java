/*
 * Checks that a WebViewActivity subclass ends up with its WebView as the content view, with a
 * chrome client attached, and that a page loaded in the subclass's onCreate reaches that WebView.
 */
package android.studio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WebViewActivity opening a page in its WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** A screen as the app's callers write one: it opens its page after WebViewActivity set up. */
	public static class PageActivity extends WebViewActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The URL is only recorded by the Robolectric WebView; port 1 on the loopback means no
			// real page is served.
			getWebView().loadUrl("http://127.0.0.1:1/help.html");
		}
	}

	@Test
	public void opensThePageInItsWebViewWithProgress() {
		PageActivity activity = Robolectric.setupActivity(PageActivity.class);
		WebView webView = activity.getWebView();
		// The WebView itself must be the content view, with no wrapper layout around it.
		assertEquals(webView, shadowOf(activity).getContentView());
		assertEquals("http://127.0.0.1:1/help.html", shadowOf(webView).getLastLoadedUrl());
		assertNotNull(shadowOf(webView).getWebChromeClient());
		// Feeding a mid-load progress value checks that the chrome client handles it without
		// throwing.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
	}
}

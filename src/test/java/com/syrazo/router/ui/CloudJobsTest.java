/*
 * Drives the cloud-facing screens against a local cloud server from TestSupport.cloud, created for
 * each test along with the bound refresh service. Tests seed the server, act on activity views,
 * then assert what the screen shows, what the server received (feedbacks) or what the app stored
 * in the app_user preference. The signIn helper plays the browser's part of the login by hand. It
 * reads the request token from the URL loaded in the WebView, calls the server's /oauth/Login, and
 * feeds the redirect back to the WebView client.
 */
package com.syrazo.router.ui;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.router.ui.file.utils.KeyUtils;
import com.syrazo.stub.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The jobs that talk to the cloud: help documents, feedback, sign-in and users. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

	private CloudStandIn cloud;

	@Before
	public void setUp() throws Exception {
		cloud = TestSupport.cloud();
		TestSupport.bindRefreshService();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	@Test
	public void helpDocumentsListedAndOpened() throws Exception {
		// Only the first document's id is kept; the second must not appear, as the single-row
		// assertion shows.
		String id = cloud.addDocument("D00001", "如何连接路由", "打开无线设置");
		cloud.addDocument("D00002", "别的分类", "-");
		MoreHelpActivity help = Robolectric.buildActivity(MoreHelpActivity.class).setup().get();
		TableLayout table = (TableLayout) help.findViewById(R.id.ltab_Help);
		await(() -> table.getChildCount() > 0);
		assertEquals(1, table.getChildCount());
		View row = table.getChildAt(0);
		assertEquals("如何连接路由", ((TextView) row.findViewById(R.id.txt_help_name)).getText().toString());
		row.findViewById(R.id.ltrow_helper).performClick();
		Intent open = shadowOf(help).getNextStartedActivity();
		// The detail URL is the cloud base, then /mobile/Help/HelpDetail/, then the id, passed in
		// the MORE_ABOUT_HELP_WEB_ACTION_TYPE extra.
		assertEquals(cloud.base() + "/mobile/Help/HelpDetail/" + id, open.getStringExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE));
		// The started intent is replayed into NetWorkActivity to check that its WebView loads
		// exactly that URL.
		NetWorkActivity page = Robolectric.buildActivity(NetWorkActivity.class, open).setup().get();
		assertEquals(open.getStringExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE),
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void feedbackRefusedWhenEmptyOrBadContactThenSent() throws Exception {
		MoreHelpFeedbackActivity f = Robolectric.buildActivity(MoreHelpFeedbackActivity.class).setup().get();
		// Three submits in order: empty content, then content with a malformed contact, each
		// refused with a toast, then a valid address; the final size of 1 shows the refused ones
		// sent nothing.
		f.findViewById(R.id.btn_feedback_submit).performClick();
		assertEquals("请输入您反馈的内容!", TestSupport.toast());
		((EditText) f.findViewById(R.id.edt_feedback_content)).setText("音乐很好听");
		((EditText) f.findViewById(R.id.edt_feedback_contact)).setText("not-a-contact");
		f.findViewById(R.id.btn_feedback_submit).performClick();
		assertEquals("您输入的手机或邮箱格式不正确", TestSupport.toast());
		((EditText) f.findViewById(R.id.edt_feedback_contact)).setText("user@example.com");
		f.findViewById(R.id.btn_feedback_submit).performClick();
		// The send runs off the click, so the test waits for the success toast before reading the
		// server's feedback list.
		await(() -> "发送成功，谢谢您的意见反馈".equals(TestSupport.toast()));
		assertEquals(1, cloud.feedbacks.size());
		assertEquals("音乐很好听", cloud.feedbacks.get(0).get("content"));
		assertEquals("user@example.com", cloud.feedbacks.get(0).get("contact"));
	}

	/** The user signs in on the vendor's page; the page sends the WebView to the app's return address. */
	private void signIn(String account) throws Exception {
		AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		WebView web = (WebView) add.findViewById(R.id.webLogin);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = shadowOf(web).getLastLoadedUrl();
		// Takes everything after requestToken= to the end of the URL, so the token must be the
		// last parameter, e.g. "...?requestToken=abc" yields "abc".
		String token = page.substring(page.indexOf("requestToken=") + "requestToken=".length());
		HttpURLConnection login = (HttpURLConnection) new URL(cloud.base() + "/oauth/Login?requestToken=" + token + "&account=" + account).openConnection();
		// Redirects are not followed, so the Location header can be handed to the WebView client
		// as the page's next navigation.
		login.setInstanceFollowRedirects(false);
		String redirect = login.getHeaderField("Location");
		login.disconnect();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		// Waiting for isFinishing makes each sign-in complete before the next one starts.
		await(() -> add.isFinishing());
	}

	/**
	 * Renders the stored app_user JSON array as name:use pairs joined by commas, e.g.
	 * "alice:0,bob:1"; a missing preference reads as "[]" and gives an empty string, and a missing
	 * use field prints as null.
	 */
	private static String users() {
		StringBuilder sb = new StringBuilder();
		JSONArray list = JSON.parseArray(PreferencesUtils.getString("app_user", "[]"));
		for (int i = 0; i < list.size(); i++) {
			sb.append(i > 0 ? "," : "").append(list.getJSONObject(i).getString("name")).append(':').append(list.getJSONObject(i).getString("use"));
		}
		return sb.toString();
	}

	@Test
	public void usersAddedBySignInSwitchedAndDeleted() throws Exception {
		signIn("alice");
		signIn("bob");
		// The latest sign-in is the one in use: bob has use 1.
		assertEquals("alice:0,bob:1", users());

		UserManagerActivity users = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) users.findViewById(R.id.llin_info);
		assertEquals(2, rows.getChildCount());
		// Clicking a row makes that user the one in use.
		rows.getChildAt(0).performClick();
		assertEquals("alice:1,bob:0", users());
		// Two presses of btn_click must leave the stored users as they were.
		users.findViewById(R.id.btn_click).performClick();
		users.findViewById(R.id.btn_click).performClick();
		assertEquals("alice:1,bob:0", users());

		// Confirming the exit dialog removes the user in use, alice; bob remains without a use
		// field, so he prints as null, and one row is left.
		users.findViewById(R.id.llin_exit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper tasks so the button's work is done before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bob:null", users());
		assertEquals(1, rows.getChildCount());
	}
}

/*
 * Runs the main screens against a local router, set up by TestSupport.mainScreen on a temporary
 * folder, and a local cloud server; both are stopped after each test. Most tests build an
 * activity, click a view and read the next started intent to see which screen or URL would open.
 * Steps that go over the network wait on UI state instead. Dialogs are found through ShadowDialog,
 * and the main looper is idled where a click's work runs later. The gesture tests span two
 * screens: the create screen stores gestureFlag in the pisentong preferences, and a later
 * MainActivity then starts the unlock screen.
 */
package com.syrazo.router.ui;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.message.MessageCenterActivity;
import com.syrazo.router.airclean.AirCleanActivity;
import com.syrazo.router.ui.camera.CameraActivity;
import com.syrazo.router.ui.file.utils.KeyUtils;
import org.robolectric.shadows.ShadowDialog;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import com.syrazo.stub.CloudStandIn;
import com.syrazo.stub.RouterStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The start, the tabs, the home tiles, the More tab and the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

	/**
	 * A fresh folder per test, handed to mainScreen as the router's disk.
	 */
	@Rule
	public TemporaryFolder disk = new TemporaryFolder();
	private CloudStandIn cloud;
	private RouterStandIn router;

	@Before
	public void setUp() throws Exception {
		router = TestSupport.mainScreen(disk.getRoot());
		cloud = TestSupport.cloud();
	}

	@After
	public void tearDown() {
		cloud.stop();
		router.stop();
	}

	/**
	 * Builds MainActivity through the full setup lifecycle and returns it.
	 */
	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launcherOpensMainAndEachTabShows() {
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// Advances the main looper by exactly WELCOME_TIME, so the delayed start of MainActivity
		// runs without sleeping.
		ShadowLooper.idleMainLooper(WelcomActivity.WELCOME_TIME, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// MainActivity is built from the intent the welcome screen sent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.grdo_main_tabs_rg);
		// One view is expected per tab index: tab 0 shows btn_share, 1 frmContent, 2 the WebView
		// and 3 the clear-cache row.
		int[] shown = { R.id.btn_share, R.id.frmContent, R.id.webView, R.id.ltrow_rowClearCache };
		for (int i = 0; i < 4; i++) {
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// fragments is read directly, so index i must be the fragment of tab i.
			assertTrue(main.fragments.get(i).isVisible());
			assertNotNull(main.findViewById(shown[i]));
		}
		// Having visited tab 2, its WebView must have loaded the cloud forum page.
		assertEquals(cloud.base() + "/forum.php?mobile=2",
				shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void eachHomeTileOpensItsScreen() {
		MainActivity main = main();
		// Each tile id pairs with the expected class-name suffix; btn_transport and
		// layoutTransport both lead to the transfer screen.
		Object[][] tiles = { { R.id.btn_share, "ui.file.FileHomeActivity" },
				{ R.id.btn_music, "ui.musicplayer.v2.DlnaMusicPlayerActivity" },
				{ R.id.btn_shooting, CameraActivity.class.getName() },
				{ R.id.btn_transport, "ui.filetransfer.TransferActivity" },
				{ R.id.layoutTransport, "ui.filetransfer.TransferActivity" },
				{ R.id.btnRecorder, "ui.recorder.RecorderActivity" },
				{ R.id.btnRouteLanTransfer, "lantransfer.LanTransferActivity" },
				{ R.id.btnMore, HomeMoreActivity.class.getName() },
				{ R.id.iv_titlemsg, MessageCenterActivity.class.getName() } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against only its own intent.
			Intent started = shadowOf(main).getNextStartedActivity();
			// The expected name is the failure message, telling which tile broke.
			assertTrue(String.valueOf(tile[1]), started.getComponent().getClassName().endsWith((String) tile[1]));
		}
	}

	@Test
	public void airAndRouterTilesNeedTheRouter() throws Exception {
		MainActivity main = main();
		// The air tile's start is awaited, while the router-manager tile opens the router URL with
		// a trailing slash at once.
		main.findViewById(R.id.btn_air).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(AirCleanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnRouterMgr).performClick();
		assertEquals(router.getURL() + "/", shadowOf(main).getNextStartedActivity().getStringExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE));

		// no router answers there (a stopped stand-in could still be reached over a kept-alive connection)
		android.izy.preference.PreferencesUtils.setString("host:192.168.168.1", "http://127.0.0.1:1");
		// After the router host preference is pointed at port 1 on the local machine, the second
		// click can reach no router.
		main.findViewById(R.id.btn_air).performClick();
		// either answer ends the wait, so that a wrong one fails here rather than timing out
		await(() -> noRouterShown() || shadowOf(main).peekNextStartedActivity() != null);
		// No screen may start, and the no-router dialog must be showing.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(noRouterShown());
	}

	/** Some dialog on screen, not necessarily the latest, tells that no router answered. */
	private static boolean noRouterShown() {
		// String.valueOf turns a null message into "null", so a dialog without a message simply
		// fails the match.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("没有连接到净·音·云路由")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void bannerShowsTheCloudsAdAndOpensIt() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 4 PNG is enough for the banner to get a drawable.
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		cloud.addAdvertise("I00002", "新品上市", "http://127.0.0.1:9/promo", png.toByteArray());
		MainActivity main = main();
		ViewPager banner = (ViewPager) main.findViewById(R.id.advViewPager);
		// All three must hold: one ad in the adapter, a page attached, and its image set.
		await(() -> banner.getAdapter().getCount() == 1 && banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
		banner.getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The click opens the ad's link, with its title passed as net_title.
		assertEquals("http://127.0.0.1:9/promo", open.getStringExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE));
		assertEquals("新品上市", open.getStringExtra("net_title"));
	}

	@Test
	public void clearCacheDeletesCachedFiles() throws Exception {
		// 64 KiB of zeros is written into CACHE_PATH so clearing has a file to remove.
		File cache = RouterApplication.CACHE_PATH;
		cache.mkdirs();
		File f = new File(cache, "banner.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[64 * 1024]);
		}
		MainActivity main = main();
		((RadioGroup) main.findViewById(R.id.grdo_main_tabs_rg)).getChildAt(3).performClick();
		// Tab 3 is the More tab; idling lets it show before txt_cache is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		TextView size = (TextView) main.findViewById(R.id.txt_cache);
		await(() -> size.getText().length() > 0);
		main.findViewById(R.id.ltrow_rowClearCache).performClick();
		// After clearing, the size reads 0.0M, the file is gone and the toast reports the total.
		await(() -> "0.0M".equals(size.getText().toString()));
		assertFalse(f.exists());
		assertTrue(TestSupport.toast().startsWith("总共清理"));
	}

	@Test
	public void gestureLockSetThenAskedForOnStart() {
		SetGestActivity set = Robolectric.buildActivity(SetGestActivity.class).setup().get();
		((ToggleButton) set.findViewById(R.id.tbtn_gest_lock)).setChecked(true);
		// The lock is switched on before the pattern screen is opened from its row.
		set.findViewById(R.id.ltrow_tl_set_gest_table).performClick();
		Intent create = shadowOf(set).getNextStartedActivity();
		SetGestCreateActivity draw = Robolectric.buildActivity(SetGestCreateActivity.class, create).setup().get();
		// A four-dot pattern, drawn twice with OK after each round; matching rounds store
		// gestureFlag "1" and finish the screen.
		int[] pattern = { R.id.gest_dot_0, R.id.gest_dot_1, R.id.gest_dot_2, R.id.gest_dot_5 };
		for (int round = 0; round < 2; round++) {
			for (int dot : pattern) {
				draw.findViewById(dot).performClick();
			}
			draw.findViewById(R.id.btn_gest_ok).performClick();
		}
		assertTrue(draw.isFinishing());
		assertEquals("1", set.getSharedPreferences("pisentong", Context.MODE_PRIVATE).getString("gestureFlag", "0"));

		// A new MainActivity sees the flag and first starts the unlock screen.
		MainActivity main = main();
		Intent lock = shadowOf(main).getNextStartedActivity();
		assertEquals(SetGestUnlockActivity.class.getName(), lock.getComponent().getClassName());
		SetGestUnlockActivity unlock = Robolectric.buildActivity(SetGestUnlockActivity.class, lock).setup().get();
		// A single wrong dot keeps the unlock screen open with an error tip; the stored pattern
		// then unlocks it.
		unlock.findViewById(R.id.gest_dot_8).performClick();
		unlock.findViewById(R.id.btn_gest_ok).performClick();
		assertFalse(unlock.isFinishing());
		assertEquals("手势密码错误，请重新绘制", ((TextView) unlock.findViewById(R.id.txt_gest_tip)).getText().toString());
		for (int dot : pattern) {
			unlock.findViewById(dot).performClick();
		}
		unlock.findViewById(R.id.btn_gest_ok).performClick();
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void gesturePatternsThatDifferAreNotStored() {
		SetGestCreateActivity draw = Robolectric.buildActivity(SetGestCreateActivity.class).setup().get();
		// Three rounds: two dots, then two four-dot patterns that differ in their first dot; none
		// is stored, the flag stays "0" and the tip shows the mismatch message.
		int[][] rounds = { { R.id.gest_dot_0, R.id.gest_dot_1 }, { R.id.gest_dot_0, R.id.gest_dot_1, R.id.gest_dot_2, R.id.gest_dot_3 },
				{ R.id.gest_dot_4, R.id.gest_dot_1, R.id.gest_dot_2, R.id.gest_dot_3 } };
		for (int[] round : rounds) {
			for (int dot : round) {
				draw.findViewById(dot).performClick();
			}
			draw.findViewById(R.id.btn_gest_ok).performClick();
		}
		assertFalse(draw.isFinishing());
		assertEquals("两次绘制不一致，请重新绘制", ((TextView) draw.findViewById(R.id.txt_gest_tip)).getText().toString());
		assertEquals("0", draw.getSharedPreferences("pisentong", Context.MODE_PRIVATE).getString("gestureFlag", "0"));
	}

	@Test
	public void withoutWifiOffersTheWifiSettings() {
		// With Wi-Fi off, the main screen opens a prompt whose positive button leads to the system
		// Wi-Fi settings.
		TestSupport.wifi(false);
		MainActivity main = main();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(shadowOf(prompt).getMessage()).contains("还未连接到艾克米路由"));
		prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void shareFromAboutHandsTheQrImageToTheChosenApp() throws Exception {
		// Sharing needs the QR image path, which may not be set yet when the test starts.
		await(() -> RouterApplication.getInstance().getQR_CodePath() != null);
		// as Android sets it for an app that targets API 24 or later
		android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().detectFileUriExposure()
				.penaltyDeathOnFileUriExposure().build());
		try {
			shareFromAbout();
		} finally {
			android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
		}
	}

	private static void shareFromAbout() {
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		android.content.pm.ResolveInfo wechat = new android.content.pm.ResolveInfo();
		wechat.activityInfo = new android.content.pm.ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), wechat);
		about.onFriendShareClick(null);
		// Item 1 of the share dialog is expected to be that target.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sent = shadowOf(about).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		android.net.Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream Uri must point at the QR code file.
		assertEquals(RouterApplication.getInstance().getQR_CodePath(), new File(image.getPath()).getPath());
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = main();
		// The first back press only shows a toast; a second one finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出程序", TestSupport.toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}

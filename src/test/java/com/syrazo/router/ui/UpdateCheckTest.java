/*
 * Checks the update flow against a local cloud server that publishes a version, with a local
 * router set up for the main screen. On start MainActivity offers the update in a dialog.
 * Unchecking its box and cancelling stops the next start from offering it again. The test counts
 * GetAppVersion requests to know that this second check has run. From About, accepting downloads
 * the published bytes and starts the installer on them, and with the server stopped a toast
 * reports the missing network.
 */
package com.syrazo.router.ui;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.stub.CloudStandIn;
import com.syrazo.stub.RouterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The update check: silent on start, and asked for from About. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private CloudStandIn cloud;
	private RouterStandIn router;

	@Rule
	public TemporaryFolder disk = new TemporaryFolder();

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
	 * Finds the update dialog among all shown dialogs by its upt_content view, or null when none
	 * is showing.
	 */
	private static Dialog updateOffer() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.upt_content) != null) {
				return d;
			}
		}
		return null;
	}

	/** The stand-in's server threads append to its request list meanwhile: read it by index. */
	private int versionChecks() {
		int n = 0;
		for (int i = 0; i < cloud.requests.size(); i++) {
			String r = cloud.requests.get(i);
			// Counts requests whose text contains GetAppVersion; null entries are skipped.
			n += r != null && r.contains("GetAppVersion") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void updateOfferedOnStartCancelledAndNotOfferedAgain() throws Exception {
		cloud.publishVersion("2.0", "新功能", new byte[] { 1 });
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> updateOffer() != null);
		AlertDialog offer = (AlertDialog) updateOffer();
		assertTrue(((TextView) offer.findViewById(R.id.upt_content)).getText().toString().contains("2.0"));
		((CheckBox) offer.findViewById(R.id.upt_checkbox)).setChecked(false);
		// With the checkbox cleared, cancel is pressed and the looper is idled so the choice is
		// handled.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for the second version request means the empty result is real: the check ran and
		// still offered nothing.
		await(() -> versionChecks() == 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(updateOffer());
	}

	@Test
	public void checkFromAboutDownloadsAndInstalls() throws Exception {
		// These bytes are compared byte for byte with the downloaded file.
		byte[] apk = "apk-bytes".getBytes();
		cloud.publishVersion("2.0", "新功能", apk);
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		about.onCheckUpdateClick(null);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		await(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		// The installer intent carries the APK MIME type and a file Uri to the downloaded copy.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void checkFromAboutWithoutNetworkSaysSo() throws Exception {
		// The cloud is stopped before About is opened, so the check cannot connect.
		cloud.stop();
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		about.onCheckUpdateClick(null);
		await(() -> "请检查网络连接".equals(TestSupport.toast()));
	}

}

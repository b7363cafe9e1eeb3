/*
 * Checks ConRouteActivity's Wi-Fi list, with scan results and the joined network set on the shadow
 * WifiManager. The activity's scan and connect loops are background threads, read by reflection
 * from its private fields. The test drives the dialogs on the main thread and waits for the list
 * adapter to reach the expected count. In finally it stops the activity and joins both threads, so
 * no loop outlives the test.
 */
package com.syrazo.router.ui;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Connecting to the router's Wi-Fi: only the router's networks are listed, the joined one marked. */
@RunWith(RobolectricTestRunner.class)
public class ConRouteActivityTest {

	/**
	 * Every entry gets level -55; only SSID, BSSID and capabilities differ between them.
	 */
	private static ScanResult network(String ssid, String bssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = -55;
		return result;
	}

	@Test
	public void routerNetworksListedWithTheJoinedOneMarked() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Neighbour is expected to be left out, so the list should end up with two entries.
		shadowOf(wifi).setScanResults(Arrays.asList(network("Syrazo-Router", "3c:40:4f:00:00:01", "[WPA2-PSK-CCMP][ESS]"),
				network("Syrazo-Guest", "3c:40:4f:00:00:02", "[WPA2-PSK-CCMP][ESS]"), network("Neighbour", "00:11:22:33:44:55", "[ESS]")));
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID("Syrazo-Router");
		shadowOf(wifi).setConnectionInfo(joined);

		ActivityController<ConRouteActivity> controller = Robolectric.buildActivity(ConRouteActivity.class).setup();
		// Threads are fetched right after setup so the finally block can join them even when an
		// assertion fails.
		Thread[] loops = { thread(controller.get(), "scanthread"), thread(controller.get(), "conthread") };
		try {
			// The first dialog's positive button must be pressed before the latest dialog holds
			// the network list.
			ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_con_router_wifi_list);
			await(() -> list.getAdapter().getCount() == 2);
			View first = list.getAdapter().getView(0, null, list);
			View second = list.getAdapter().getView(1, null, list);
			// The joined Syrazo-Router shows wifi_con and the other shows wifi_conno, which also
			// fixes the joined network at row 0.
			assertEquals(R.drawable.wifi_con, shadowOf(((ImageView) first.findViewById(R.id.iv_wifi_con)).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.wifi_conno, shadowOf(((ImageView) second.findViewById(R.id.iv_wifi_con)).getDrawable()).getCreatedFromResId());

			// Clicking the network that is not joined opens the login dialog with its SSID.
			list.performItemClick(second, 1, 1);
			assertEquals("Syrazo-Guest", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_con_router_login_name)).getText().toString());
			// Back on the screen, cancelling the password goes back to the list and scans again.
			controller.pause().stop().restart().start().resume();
			// New results with a third router network are set before cancelling, so the rescan
			// must reach three entries.
			shadowOf(wifi).setScanResults(Arrays.asList(network("Syrazo-Router", "3c:40:4f:00:00:01", "[WPA2-PSK-CCMP][ESS]"),
					network("Syrazo-Guest", "3c:40:4f:00:00:02", "[WPA2-PSK-CCMP][ESS]"), network("Syrazo-Study", "3c:40:4f:00:00:03", "[ESS]")));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogNegative).performClick();
			await(() -> list.getAdapter().getCount() == 3);
		} finally {
			// Stopping the activity is what ends the loops; destroy follows so the controller
			// finishes its lifecycle.
			controller.pause().stop().destroy();
			endLoops(loops);
		}
	}

	/**
	 * Reads a private Thread field of the activity by name; a renamed field fails here with
	 * NoSuchFieldException.
	 */
	private static Thread thread(ConRouteActivity activity, String field) throws Exception {
		Field f = ConRouteActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Thread) f.get(activity);
	}

	/** onStop's stopthreadTag ends the scan and connect loops. */
	private static void endLoops(Thread[] loops) throws InterruptedException {
		for (Thread t : loops) {
			// Waits up to 5000 ms per thread, so ten seconds at most for both, and fails if a loop
			// still runs.
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}
}

/*
 * Tests HelperEspace.getUsbStatus against a RouterStandIn whose disk is a TemporaryFolder. An
 * anonymous subclass stores whatever body receives in the data field. Because the call returns
 * before the router answers, each test polls. With the disk mounted, the test checks the WebDAV
 * root path, user and free space. With it unmounted, it expects a toast and a body that never ran.
 */
package com.syrazo.router.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.stub.RouterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** HelperEspace.getUsbStatus reads the router's state and runs body only with its disk mounted. */
@RunWith(RobolectricTestRunner.class)
public class HelperEspaceTest {

	@Rule
	public TemporaryFolder disk = new TemporaryFolder();

	private RouterStandIn router;
	/**
	 * Stays null when body is never called, which is what the unmounted test asserts.
	 */
	private ReturnRouterData data;

	@Before
	public void setUp() throws Exception {
		router = TestSupport.router(disk.getRoot());
	}

	@After
	public void tearDown() {
		router.stop();
	}

	private void getUsbStatus() {
		new HelperEspace(RuntimeEnvironment.getApplication()) {
			@Override
			public void body(ReturnRouterData returnRouterData) {
				data = returnRouterData;
			}
		}.getUsbStatus();
	}

	@Test
	public void bodyGetsTheRouterDiskWhenMounted() throws Exception {
		getUsbStatus();
		TestSupport.await(() -> data != null);
		assertEquals(router.getURL() + "/webdav/sda1/", data.getSmbrootpath());
		assertEquals(RouterStandIn.WEBDAV_USER, data.getGetsysinfo().getWebdavUsername());
		assertTrue(data.getSmbusbfreesize() > 0);
	}

	@Test
	public void unmountedDiskShowsToastAndSkipsBody() throws Exception {
		router.setDiskMounted(false);
		getUsbStatus();
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals("磁盘未挂载！", message.getText().toString());
		// A null here after the toast shows that body was skipped, not merely late.
		assertNull(data);
	}
}

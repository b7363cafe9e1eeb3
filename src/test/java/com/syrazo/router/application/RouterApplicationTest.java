/*
 * Starts RouterStandIn through TestSupport.router(), which already waits for the app's first read,
 * and then calls readRouterInfo() directly. A full read must yield the SSID, the mounted disk and
 * WebDAV URLs built from the server URL. A stopped server, or Wi-Fi turned off, must give a config
 * error instead.
 */
package com.syrazo.router.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrazo.router.TestSupport;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.stub.RouterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router's configuration as the app reads it over cgi-bin/dev.cgi, and when it cannot. */
@RunWith(RobolectricTestRunner.class)
public class RouterApplicationTest {

	@Rule
	public TemporaryFolder disk = new TemporaryFolder();

	@Test
	public void readsTheRouterConfiguration() throws Exception {
		RouterStandIn router = TestSupport.router(disk.getRoot());
		try {
			RouterApplication app = RouterApplication.getInstance();
			RouterInfo info = app.readRouterInfo();
			assertFalse(info.isReadConfigError());
			assertEquals(RouterStandIn.SSID, info.getSsid());
			assertTrue(info.getGetSysInfo().isDiskMount());
			assertEquals(router.getURL() + "/webdav", app.getWebRootURL());
			// The section URL adds /sda1/ for the mounted disk to the /webdav root.
			assertEquals(router.getURL() + "/webdav/sda1/", app.getWebRootSectionURL());
			assertEquals(RouterStandIn.WEBDAV_PASSWORD, app.getWebPassword());
		} finally {
			router.stop();
		}
	}

	@Test
	public void routerThatDoesNotAnswerIsAConfigError() throws Exception {
		RouterStandIn router = TestSupport.router(disk.getRoot());
		RouterApplication app = RouterApplication.getInstance();
		app.readRouterInfo();
		// The read just before this succeeded, so the error checked below comes from the failed
		// read and not from a router that was never read.
		router.stop();
		RouterInfo info = app.readRouterInfo();
		// Wi-Fi is still up, so the config error can only come from the router not answering, and
		// the section URL is cleared to "".
		assertTrue(info.isWifiConnected());
		assertTrue(info.isReadConfigError());
		assertEquals("", app.getWebRootSectionURL());
	}

	@Test
	public void withoutWifiTheRouterIsNotAsked() throws Exception {
		RouterStandIn router = TestSupport.router(disk.getRoot());
		try {
			// Wi-Fi is turned off first, so readRouterInfo() reports an error while the server is
			// still running.
			TestSupport.wifi(false);
			RouterInfo info = RouterApplication.getInstance().readRouterInfo();
			assertFalse(info.isWifiConnected());
			assertTrue(info.isReadConfigError());
		} finally {
			router.stop();
		}
	}
}

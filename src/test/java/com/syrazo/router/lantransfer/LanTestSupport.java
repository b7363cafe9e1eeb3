package com.syrazo.router.lantransfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.izy.preference.PreferencesUtils;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.syrazo.router.application.CloudRouter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Shared set-up of the LAN transfer tests: a Wi-Fi link whose gateway and peers are 127.0.0.1. */
public final class LanTestSupport {

	private LanTestSupport() {
	}

	/** Wi-Fi up with a phone address, the hotspot owner and the multicast group on loopback. */
	public static void wifiOnLoopback() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.0.2.15"));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds addresses with the first octet in the low byte, so 0x0100007f gives the
		// octets 7f, 00, 00, 01, which is 127.0.0.1.
		dhcp.gateway = 0x0100007f; // 127.0.0.1
		shadowOf(wifi).setDhcpInfo(dhcp);
		PreferencesUtils.setString("lan_multicast_group", "127.0.0.1");
		PreferencesUtils.setString(CloudRouter.KEY_ROUTER_HOST, "http://127.0.0.1:9"); // no router here
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Tasks posted to the main looper run before each check, as in TestSupport.await.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition fails, and the AssertionError fails
			// the calling test.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** A HEAD request to 127.0.0.1:port; returns the connection after the reply. */
	public static HttpURLConnection head(int port, String actionType) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port).openConnection();
		c.setRequestMethod("HEAD");
		if (actionType != null) {
			c.setRequestProperty("actionType", actionType);
		}
		// getResponseCode() sends the request and waits for the reply, so the caller can read the
		// status and headers at once; it throws an IOException if nothing listens on the port.
		c.getResponseCode();
		return c;
	}
}

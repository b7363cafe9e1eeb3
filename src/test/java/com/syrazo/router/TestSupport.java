package com.syrazo.router;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.izy.preference.PreferencesUtils;
import android.os.Looper;

import com.syrazo.router.service.RefreshAppService;
import com.syrazo.stub.CloudStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Shared set-up of the app's tests: the cloud stand-in, the bound update service, waiting. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the cloud stand-in and points every cloud host setting at it. */
	public static CloudStandIn cloud() throws Exception {
		// begin() starts the server before base() is read for the settings.
		CloudStandIn cloud = new CloudStandIn().begin();
		for (String host : CloudStandIn.HOSTS) {
			PreferencesUtils.setString("host:" + host, cloud.base());
		}
		return cloud;
	}

	/** Android binds RefreshAppService for bindService; Robolectric needs to be told which binder. */
	public static void bindRefreshService() {
		Application app = RuntimeEnvironment.getApplication();
		// setupService runs the service through its creation, and the binder from onBind(null) is
		// what later bindService calls for that component receive.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RefreshAppService.class),
				Robolectric.setupService(RefreshAppService.class).onBind(null));
	}

	/**
	 * Starts the router stand-in with disk as its USB disk, points the router setting
	 * ("host:192.168.168.1") at it, puts the phone on Wi-Fi and waits until the app has read the
	 * router's state, as it does itself when Wi-Fi connects.
	 */
	public static com.syrazo.stub.RouterStandIn router(java.io.File disk) throws Exception {
		com.syrazo.stub.RouterStandIn router = new com.syrazo.stub.RouterStandIn(disk).startServer();
		PreferencesUtils.setString("host:192.168.168.1", router.getURL());
		wifi(true);
		// An empty section URL means the router has not been read; RouterApplicationTest expects
		// "" after a failed read, so waiting for a non-empty one means a read has succeeded.
		await(() -> !com.syrazo.router.application.RouterApplication.getInstance().getWebRootSectionURL().isEmpty());
		return router;
	}

	/**
	 * For the screens that reach every part (MainActivity): the router stand-in, the LAN peer and
	 * the video catalogue and the cloud on this machine (nothing listens on port 9; cloud() starts the
	 * cloud stand-in), the update service bound.
	 */
	public static com.syrazo.stub.RouterStandIn mainScreen(java.io.File disk) throws Exception {
		PreferencesUtils.setString("receiverIp", "127.0.0.1");
		// Port 9 on this machine, so the catalogue and cloud hosts get no answer from a real
		// service.
		PreferencesUtils.setString("host:catalogue", "http://127.0.0.1:9");
		for (String host : CloudStandIn.HOSTS) {
			PreferencesUtils.setString("host:" + host, "http://127.0.0.1:9");
		}
		bindRefreshService();
		return router(disk);
	}

	/** Puts the phone on Wi-Fi, or takes it off, and tells the app as Android does. */
	public static void wifi(boolean connected) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// DetailedState and State are set to agree, with type TYPE_WIFI, subtype 0 and isAvailable
		// true.
		android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
		// The shadow then returns this info for TYPE_WIFI, and the broadcast carries the same
		// object, so the app sees the same state by either route.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, info);
		RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(
				android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info));
	}

	/** The text of the last toast, plain or in the app's own toast view (ViewEffect). */
	public static String toast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		// Null means no toast has been shown since Robolectric last reset its state.
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			// A toast with its own view carries its text in the TextView R.id.message, so it is
			// read from there.
			return ((android.widget.TextView) t.getView().findViewById(R.id.message)).getText().toString();
		}
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Runs the main looper until the condition holds (background threads answer meanwhile), for at
	 * most 20 s: a loaded 2-core machine can be slow.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle() runs every task due on the main looper, so results posted there by background
			// threads are handled before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true at the
			// last moment still passes, and the AssertionError fails the test.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// A 20 ms pause lets background threads progress between checks, which gives at most
			// about 1000 rounds in 20 s.
			Thread.sleep(20);
		}
	}
}

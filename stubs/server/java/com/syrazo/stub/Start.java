/*
 * The start under Robolectric (the host here has no Android device): starts the stand-ins (the
 * router with a scratch folder as its USB disk and its video box, the cloud services, the video catalogue), points
 * the app's host settings at them, puts the phone on the router's Wi-Fi, launches the launcher
 * activity as Android would (through RouterApplication), follows it to the main screen and prints
 * what the screen shows; the screen is also drawn to start-screen.png (or -Dstart.png=FILE).
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.syrazo.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.izy.preference.PreferencesUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrazo.router.service.RefreshAppService;
import com.syrazo.router.ui.WelcomActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File disk = Files.createTempDirectory("router-disk").toFile();
		RouterStandIn router = new RouterStandIn(disk).startServer();
		CloudStandIn cloud = new CloudStandIn().begin();
		CatalogueStandIn catalogue = new CatalogueStandIn().startServer();
		VideoBoxApi box = new VideoBoxApi();
		router.addRoute(VideoBoxApi.PREFIX, box);
		catalogue.attachBox(box);
		try {
			PreferencesUtils.setString("host:192.168.168.1", router.getURL());
			for (String host : CloudStandIn.HOSTS) {
				PreferencesUtils.setString("host:" + host, cloud.base());
			}
			PreferencesUtils.setString("host:catalogue", catalogue.getURL());
			PreferencesUtils.setString("receiverIp", "127.0.0.1");
			PreferencesUtils.setString("lan_multicast_group", "127.0.0.1");
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			// as Android tells the app (a sticky broadcast) that Wi-Fi is connected
			app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(app, RefreshAppService.class), Robolectric.setupService(RefreshAppService.class).onBind(null));

			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity welcome = Robolectric.buildActivity(WelcomActivity.class, launcher).setup().get();
			System.out.println("== " + welcome.getClass().getSimpleName() + " (" + app.getClass().getSimpleName() + ")");
			print(welcome.getWindow().getDecorView(), "  ");
			ShadowLooper.idleMainLooper(WelcomActivity.WELCOME_TIME, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(welcome).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity main = Robolectric.buildActivity(type, next).setup().get();
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("== " + main.getClass().getSimpleName());
			View root = main.getWindow().getDecorView();
			print(root, "  ");
			Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File png = new File(System.getProperty("start.png", "start-screen.png"));
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screen drawn to " + png.getAbsolutePath());
		} finally {
			catalogue.stop();
			cloud.stop();
			router.stop();
		}
	}

	/** The visible texts of the screen, one a line, indented by depth. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}

package com.syrazo.router.airclean;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.izy.preference.PreferencesUtils;
import android.view.View;

import com.syrazo.router.R;
import com.syrazo.router.application.CloudRouter;
import com.syrazo.stub.RouterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The air purifier: its status polled from the router, switched on and off. */
@RunWith(RobolectricTestRunner.class)
public class AirCleanActivityTest {

	@Rule
	public TemporaryFolder disk = new TemporaryFolder();
	private RouterStandIn router;
	private ActivityController<AirCleanActivity> controller;

	@Before
	public void setUp() throws Exception {
		router = new RouterStandIn(disk.getRoot()).startServer();
		PreferencesUtils.setString(CloudRouter.KEY_ROUTER_HOST, router.getURL());
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		router.stop();
	}

	@Test
	public void statusShownThenSwitchedOnAndOff() throws Exception {
		controller = Robolectric.buildActivity(AirCleanActivity.class).setup();
		AirCleanActivity air = controller.get();
		View running = air.findViewById(R.id.imgAirAnim);
		View power = air.findViewById(R.id.btnAirSwitch);

		power.performClick();
		await(() -> router.isAirOn() && running.getVisibility() == View.VISIBLE);

		power.performClick();
		await(() -> !router.isAirOn() && running.getVisibility() == View.GONE);
		assertEquals(View.GONE, running.getVisibility());
	}
}

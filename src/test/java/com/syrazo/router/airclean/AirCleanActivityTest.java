/*
 * Runs AirCleanActivity against a RouterStandIn whose URL is stored under
 * CloudRouter.KEY_ROUTER_HOST before each test. One test clicks the power button and waits until
 * both the server's air state and the animation view change. Another makes dev.cgi fail and counts
 * how often it is polled over time. A third sends a status reply through Java serialization and
 * reads it back. tearDown ends any activity a test built and then stops the server.
 */
package com.syrazo.router.airclean;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.izy.preference.PreferencesUtils;
import android.izy.util.parse.GsonUtils;
import android.view.View;

import com.github.kevinsawicki.http.HttpRequest;
import com.syrazo.router.R;
import com.syrazo.router.application.CloudRouter;
import com.syrazo.stub.RouterStandIn;

import fi.iki.elonen.NanoHTTPD;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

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
		// setUp runs before each test builds its activity, so the activity's first poll already
		// goes to this server.
		PreferencesUtils.setString(CloudRouter.KEY_ROUTER_HOST, router.getURL());
	}

	@After
	public void tearDown() {
		// The controller is null in tests that build no activity, such as statusResultSerializes.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		router.stop();
	}

	@Test
	public void statusShownThenSwitchedOnAndOff() throws Exception {
		controller = Robolectric.buildActivity(AirCleanActivity.class).setup();
		AirCleanActivity air = controller.get();
		View running = air.findViewById(R.id.imgAirAnim);
		View power = air.findViewById(R.id.btnAirSwitch);

		power.performClick();
		// The wait covers both the server's state and the view, so it passes only once a later
		// poll has updated the screen.
		await(() -> router.isAirOn() && running.getVisibility() == View.VISIBLE);

		power.performClick();
		await(() -> !router.isAirOn() && running.getVisibility() == View.GONE);
		assertEquals(View.GONE, running.getVisibility());
	}

	/** A router that fails a poll, with an error reply or none, is asked again a second later. */
	@Test
	public void failedPollWaitsASecondAndPollingGoesOn() throws Exception {
		AtomicInteger polls = new AtomicInteger();
		// The route answers every request to dev.cgi: the first with a 500 error, the rest by
		// throwing, so NanoHTTPD closes the connection without a reply.
		router.addRoute("/cgi-bin/dev.cgi", session -> {
			if (polls.incrementAndGet() == 1) {
				return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "busy");
			}
			throw new IllegalStateException("restarting"); // the connection closes with no reply
		});
		controller = Robolectric.buildActivity(AirCleanActivity.class).setup();
		await(() -> polls.get() >= 2);
		Thread.sleep(1500);
		// Two polls are seen and then 1.5 s passes, so with one second between polls at most about
		// two more can arrive; polling with no pause would exceed 4.
		assertTrue(polls.get() <= 4);
	}

	/** The router's status, read as an AirResult, can be serialized as into an intent. */
	@Test
	public void statusResultSerializes() throws Exception {
		// The RouterStandIn's air purifier starts off, so the status read here is "off".
		String reply = HttpRequest.get(router.getURL() + "/cgi-bin/dev.cgi?actName=airPurge&reqName=getStatus").body();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeObject throws NotSerializableException if AirResult or anything it holds cannot be
		// serialized, which fails the test.
		new ObjectOutputStream(bytes).writeObject(GsonUtils.jsonDeserializer(reply, AirResult.class));
		AirResult read = (AirResult) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("off", read.values.status);
	}
}

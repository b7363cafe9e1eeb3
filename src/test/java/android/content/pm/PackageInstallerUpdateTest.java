/*
 * Runs PackageInstallerUpdate under Robolectric against a local NanoHTTPD server on a free port.
 * The server returns a fixed payload for three APK paths and 404 for anything else. Each test
 * starts an update through startThread, joins the thread stored in the static installThread, and
 * drains the main looper so that work posted to the main thread runs before the test checks the
 * saved file, the installer sessions and the log. Two latches hold back the first and second
 * downloads, so one test can decide which of two overlapping updates finishes first.
 */
package android.content.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import fi.iki.elonen.NanoHTTPD;

/** PackageInstallerUpdate downloads an APK from a local server and hands it to AppPackageInstaller. */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallerUpdateTest {

	/**
	 * The test compares these bytes with the file written to disk.
	 */
	private static final byte[] APK = "PK\3\4 not really an apk".getBytes();
	private NanoHTTPD server;
	private Application app;
	/** "/first.apk" and "/second.apk" are answered once their gate opens. */
	private final CountDownLatch firstGate = new CountDownLatch(1), secondGate = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which getListeningPort reads back later.
		server = new NanoHTTPD("127.0.0.1", 0) {
			@Override
			public Response serve(IHTTPSession session) {
				try {
					// await blocks the server's request thread, not the test thread, so that
					// download hangs while the test carries on.
					if (session.getUri().equals("/first.apk")) firstGate.await();
					if (session.getUri().equals("/second.apk")) secondGate.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// Only the three listed names are served; any other path, such as /missing.apk,
				// falls through to the 404 response.
				if (session.getUri().matches("/(update|first|second)\\.apk")) {
					return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
							new ByteArrayInputStream(APK), APK.length);
				}
				return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such file");
			}
		};
		// The second argument makes the server threads daemons, so a request still blocked on a
		// latch cannot keep the JVM alive.
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		// Clearing the captured log keeps lines from earlier tests from satisfying logged.
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void runUpdate(String path) throws InterruptedException {
		PackageInstallerUpdate.startThread(app, "http://127.0.0.1:" + server.getListeningPort() + path);
		// startThread stores the thread it launched in installThread, so the field is read right
		// after the call. The join waits at most 30 seconds.
		PackageInstallerUpdate thread = PackageInstallerUpdate.installThread;
		thread.join(30000);
		// Idling runs whatever the update thread posted to the main looper, so install results
		// exist before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean logged(int level, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Both the level and a substring of the message must match; the same text logged at
			// another level does not count.
			if (item.type == level && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void downloadsTheApkAndInstallsIt() throws Exception {
		runUpdate("/update.apk");
		// The download is expected in the app's external files directory, named after the package
		// with ".apk" appended.
		File apk = new File(app.getExternalFilesDir(null), app.getPackageName() + ".apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		// Robolectric's installer session succeeds on commit.
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
		assertTrue(logged(Log.INFO, "Install succeeded"));
	}

	@Test
	public void anUpdateStartedAgainIsInstalledAfterTheOldDownloadEnds() throws Exception {
		String url = "http://127.0.0.1:" + server.getListeningPort();
		PackageInstallerUpdate.startThread(app, url + "/first.apk");
		PackageInstallerUpdate first = PackageInstallerUpdate.installThread;
		// The second update starts while the first download is still held at its gate, so the two
		// overlap.
		PackageInstallerUpdate.startThread(app, url + "/second.apk");
		PackageInstallerUpdate second = PackageInstallerUpdate.installThread;
		// The first download is released and joined before the second one is let through, which
		// fixes the order in which they end.
		firstGate.countDown();
		first.join(30000);
		secondGate.countDown();
		second.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
		// A single session after both threads finish shows that the two overlapping updates led to
		// only one install.
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
	}

	@Test
	public void aMissingFileInstallsNothing() throws Exception {
		runUpdate("/missing.apk");
		assertTrue(logged(Log.ERROR, "statusCode: 404"));
		// A 404 must be logged as an error and must create no installer session.
		assertEquals(0, app.getPackageManager().getPackageInstaller().getAllSessions().size());
	}
}

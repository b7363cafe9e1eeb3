/*
 * Tests the send path of LanHttpService with both ends on 127.0.0.1. sendFileTask records a task
 * and asks for the service, the test creates the service from that intent, and the service's queue
 * posts the file to its own LanTransferServer. Other tests run SendLanThread directly against a
 * ServerSocket that never accepts, to check the cancelled and timed-out outcomes. The last test
 * checks that sending while unpaired broadcasts instead of starting the service. Every test starts
 * with loopback Wi-Fi and isFindDev true unless it overrides it.
 */
package com.syrazo.router.lantransfer.service;

import static com.syrazo.router.lantransfer.LanTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.net.Uri;
import android.os.Build;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.lantransfer.LanTestSupport;
import com.syrazo.router.ui.file.files.FileItemForOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Sending a file to the paired device: both ends are this app on 127.0.0.1, the sending queue of
 * LanHttpService posting to the LanTransferServer it runs on port 12345.
 */
@RunWith(RobolectricTestRunner.class)
public class LanHttpServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private ServiceController<LanHttpService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LanTestSupport.wifiOnLoopback();
		PreferencesUtils.setBoolean("isFindDev", true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			// Destroying the service stops its server, so the port is free for the next test.
			service.destroy();
		}
	}

	/**
	 * Returns the first row with the given task mode, or null when none has it.
	 */
	private LanFileInfo row(List<LanFileInfo> rows, String mode) {
		for (LanFileInfo info : rows) {
			if (mode.equals(info.mTaskMode)) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void sentFileIsReceivedWholeUnderACopyName() throws Exception {
		// 100000 bytes from a fixed seed, so a failing run repeats the same content.
		byte[] content = new byte[100000];
		new Random(6).nextBytes(content);
		File source = tmp.newFile("photo.jpg");
		Files.write(source.toPath(), content);
		RouterApplication.DOWNLOAD_PATH.mkdirs();
		// A one-byte photo.jpg already in the download folder forces the receiving side to choose
		// another name.
		File clash = new File(RouterApplication.DOWNLOAD_PATH, "photo.jpg");
		Files.write(clash.toPath(), new byte[] { 1 });

		LanHttpService.sendFileTask(app,
				Collections.singletonList(FileItemForOperation.createFileItemForOperation(Uri.fromFile(source))),
				"RouterSSID", "127.0.0.1", LanTransferServer.DEFAULT_PORT, "android", "PeerPhone");
		Intent start = shadowOf(app).getNextStartedService();
		// create() followed by startCommand delivers the queued task to the service, which starts
		// the transfer.
		service = Robolectric.buildService(LanHttpService.class, start).create().startCommand(0, 1);

		final LanTransferDbHelper db = new LanTransferDbHelper(app);
		// The send and receive rows finish on other threads, and the wait ends when queryCompleted
		// holds one row of each mode.
		idleUntil(() -> {
			List<LanFileInfo> rows = db.queryCompleted();
			return row(rows, "send") != null && row(rows, "recv") != null;
		});
		List<LanFileInfo> rows = db.queryALL();
		// Both ends write to the same database, so one send row plus one recv row gives two rows.
		assertEquals(2, rows.size());
		LanFileInfo sent = row(rows, "send");
		LanFileInfo received = row(rows, "recv");
		assertEquals("photo.jpg", sent.mFileName);
		assertEquals(content.length, sent.mCurrentBytes);
		assertEquals("PeerPhone", sent.userName);
		// With photo.jpg taken, the received copy is named photo(1).jpg, its bytes equal the
		// source and the existing file keeps its single byte; the recv row names this device's
		// model.
		assertEquals("photo(1).jpg", received.mFileName);
		assertEquals(Build.MODEL, received.userName);
		assertEquals(content.length, received.mTotalBytes);
		assertArrayEquals(content, Files.readAllBytes(new File(RouterApplication.DOWNLOAD_PATH, "photo(1).jpg").toPath()));
		assertEquals(1, Files.readAllBytes(clash.toPath()).length);
	}

	/** A row sending source to 127.0.0.1:port, as sendFileTask stores it. */
	private LanFileInfo sendRow(File source, int port) {
		// Unlike a row made by sendFileTask, it sets no status, current bytes or host name.
		ContentValues cv = new ContentValues();
		cv.put(LanFileInfo.URI, source.getPath());
		cv.put(LanFileInfo.FILE_NAME, source.getName());
		cv.put(LanFileInfo.TOTAL_BYTES, source.length());
		cv.put(LanFileInfo.TASK_CONTROL, LanFileInfo.CONTROL_RUN);
		cv.put(LanFileInfo.TASK_MODE, LanFileInfo.MODE_SEND);
		cv.put(LanFileInfo.IP, "127.0.0.1");
		cv.put(LanFileInfo.PORT, port);
		LanTransferDbHelper db = new LanTransferDbHelper(app);
		// Reading the row back by its new id gives the LanFileInfo that the thread updates.
		return db.getTask(db.insert(cv));
	}

	@Test
	public void sendCancelledWhileTheBodyGoesOutEndsCancelled() throws Exception {
		File source = tmp.newFile("song.mp3");
		Files.write(source.toPath(), new byte[20000]);
		// Backlog of one, and accept is never called, so the connection can be queued while
		// nothing reads or answers.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			LanFileInfo info = sendRow(source, peer.getLocalPort());
			info.mTaskState = LanFileInfo.CONTROL_DELETE; // as the queue's removeTransferTask sets it
			// run() executes on the test thread, so the status is final when it returns.
			new SendLanThread(app, new LanTransferDbHelper(app), info).run();
			assertEquals(LanFileInfo.STATUS_CANCELED, info.mCompletedStatus);
		}
	}

	@Test
	public void peerThatNeverAnswersFailsTheSendAfterItsTimeout() throws Exception {
		File source = tmp.newFile("notes.txt");
		Files.write(source.toPath(), new byte[100]);
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			LanFileInfo info = sendRow(source, peer.getLocalPort());
			SendLanThread send = new SendLanThread(app, new LanTransferDbHelper(app), info);
			// Started as a thread and joined for at most 20 seconds; by then it must have ended on
			// its own timeout with STATUS_UNKNOWN_ERROR.
			send.start();
			send.join(20000);
			assertFalse(send.isAlive());
			assertEquals(LanFileInfo.STATUS_UNKNOWN_ERROR, info.mCompletedStatus);
		}
	}

	@Test
	public void notPairedSendAsksToFindAFriend() {
		// With isFindDev false, no service starts even for an empty list, and an
		// ACTION_NO_CONNECT_DIVICE broadcast is sent instead.
		PreferencesUtils.setBoolean("isFindDev", false);
		LanHttpService.sendFileTask(app, Collections.<FileItemForOperation> emptyList(), null, null, 12345, "android",
				null);
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(LanHttpService.ACTION_NO_CONNECT_DIVICE,
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}

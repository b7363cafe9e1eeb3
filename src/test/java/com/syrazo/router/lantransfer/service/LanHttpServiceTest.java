package com.syrazo.router.lantransfer.service;

import static com.syrazo.router.lantransfer.LanTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
			service.destroy();
		}
	}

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
		byte[] content = new byte[100000];
		new Random(6).nextBytes(content);
		File source = tmp.newFile("photo.jpg");
		Files.write(source.toPath(), content);
		RouterApplication.DOWNLOAD_PATH.mkdirs();
		File clash = new File(RouterApplication.DOWNLOAD_PATH, "photo.jpg");
		Files.write(clash.toPath(), new byte[] { 1 });

		LanHttpService.sendFileTask(app,
				Collections.singletonList(FileItemForOperation.createFileItemForOperation(Uri.fromFile(source))),
				"RouterSSID", "127.0.0.1", LanTransferServer.DEFAULT_PORT, "android", "PeerPhone");
		Intent start = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(LanHttpService.class, start).create().startCommand(0, 1);

		final LanTransferDbHelper db = new LanTransferDbHelper(app);
		idleUntil(() -> {
			List<LanFileInfo> rows = db.queryCompleted();
			return row(rows, "send") != null && row(rows, "recv") != null;
		});
		List<LanFileInfo> rows = db.queryALL();
		assertEquals(2, rows.size());
		LanFileInfo sent = row(rows, "send");
		LanFileInfo received = row(rows, "recv");
		assertEquals("photo.jpg", sent.mFileName);
		assertEquals("PeerPhone", sent.userName);
		assertEquals("photo(1).jpg", received.mFileName);
		assertEquals(Build.MODEL, received.userName);
		assertEquals(content.length, received.mTotalBytes);
		assertArrayEquals(content, Files.readAllBytes(new File(RouterApplication.DOWNLOAD_PATH, "photo(1).jpg").toPath()));
		assertEquals(1, Files.readAllBytes(clash.toPath()).length);
	}

	@Test
	public void notPairedSendAsksToFindAFriend() {
		PreferencesUtils.setBoolean("isFindDev", false);
		LanHttpService.sendFileTask(app, Collections.<FileItemForOperation> emptyList(), null, null, 12345, "android",
				null);
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(LanHttpService.ACTION_NO_CONNECT_DIVICE,
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}

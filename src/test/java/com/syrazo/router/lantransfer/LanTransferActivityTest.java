package com.syrazo.router.lantransfer;

import static com.syrazo.router.lantransfer.LanTestSupport.head;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.lantransfer.service.LanFileInfo;
import com.syrazo.router.lantransfer.service.LanTransferDbHelper;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The paired transfer screen; its peer is this app's own LanTransferServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LanTransferActivityTest {

	@Test
	public void stopServerHeadFromThePeerDisconnects() throws Exception {
		LanTestSupport.wifiOnLoopback();
		// setup() shows receiverHostName in txt_host_name, so these preferences must exist before
		// buildActivity runs.
		PreferencesUtils.setBoolean("isFindDev", true);
		PreferencesUtils.setString("receiverIp", "127.0.0.1");
		PreferencesUtils.setString("receiverHostName", "PeerPhone");
		ActivityController<LanTransferActivity> controller = Robolectric.buildActivity(LanTransferActivity.class).setup();
		LanTransferActivity activity = controller.get();
		assertEquals("PeerPhone", ((TextView) activity.findViewById(R.id.txt_host_name)).getText().toString());
		// The screen starts LanHttpService itself, so its intent is taken from the shadow and used
		// to create a real service, which puts the server on DEFAULT_PORT in place before the HEAD
		// request.
		Intent start = shadowOf(activity).getNextStartedService();
		ServiceController<LanHttpService> service = Robolectric.buildService(LanHttpService.class, start).create();

		assertEquals(200, head(LanTransferServer.DEFAULT_PORT, "stopServer").getResponseCode());
		// one task at a time: the screen's own stopServer to its peer (here itself) comes back
		long end = System.currentTimeMillis() + 20000;
		// Runs main-looper tasks one at a time while isFindDev stays true, and gives up after 20
		// seconds so a hang fails the test instead of blocking it.
		while (PreferencesUtils.getBoolean("isFindDev", true) && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10); // leaves the core to the server threads meanwhile
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// Disconnecting stops LanHttpService, which shows up as the next stopped-service intent.
		assertEquals(LanHttpService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		service.get().onDestroy(); // what Android does on stopService; the echo then finds no server
		// Draining the looper runs whatever the teardown queued, so the checks below see the final
		// state.
		shadowOf(Looper.getMainLooper()).idle();

		// A completed disconnect clears receiverIp and isFindDev and swaps the connected panel for
		// the add-device panel.
		assertNull(PreferencesUtils.getString("receiverIp", null));
		assertFalse(PreferencesUtils.getBoolean("isFindDev", true));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lrel_add_dev).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lrel_connect_state).getVisibility());
		controller.pause().stop().destroy();
	}

	@Test
	public void fileTabSendsThePickedFileToThePairedPhone() throws Exception {
		LanTestSupport.wifiOnLoopback();
		PreferencesUtils.setBoolean("isFindDev", true);
		PreferencesUtils.setString("receiverIp", "127.0.0.1");
		PreferencesUtils.setString("receiverHostName", "PeerPhone");
		// The file goes under the default SD card path so that the file tab's listing can show it.
		File notes = new File(RouterApplication.getInstance().getDefaultSDCardPath(), "notes.txt");
		Files.write(notes.toPath(), "hello".getBytes("UTF-8"));
		ActivityController<LanTransferActivity> controller = Robolectric.buildActivity(LanTransferActivity.class).setup();
		LanTransferActivity activity = controller.get();
		// Switching tabs and idling lets the file fragment build its list.
		activity.findViewById(R.id.rbtnLanFile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// A measure and layout pass at 480 by 800 gives the list real bounds, as it would have on
		// screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		final ListView files = (ListView) activity.findViewById(R.id.lstLanFiles);
		// A one-element array lets the lambda record the index; it stays -1 until notes.txt
		// appears, and if the name repeats the last match wins.
		final int[] at = { -1 };
		LanTestSupport.idleUntil(() -> {
			for (int i = 0; i < files.getAdapter().getCount(); i++) {
				if ("notes.txt".equals(((FileItemForOperation) files.getAdapter().getItem(i)).getFileItem().getFileName())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});

		// Calling the long-click listener directly, with a null view, marks the row as picked
		// without a touch event; the send button then hands the pick over.
		files.getOnItemLongClickListener().onItemLongClick(files, null, at[0], at[0]);
		activity.findViewById(R.id.btnLanFileSend).performClick();

		// The send row is already in the table right after the click, before any service runs,
		// with status pending and the paired IP.
		List<LanFileInfo> rows = new LanTransferDbHelper(activity).queryALL();
		assertEquals(1, rows.size());
		assertEquals("notes.txt", rows.get(0).mFileName);
		assertEquals("127.0.0.1", rows.get(0).mIP);
		assertEquals(LanFileInfo.STATUS_PENDING, rows.get(0).mCompletedStatus);
		// Every started-service intent is drained and only the last is kept, because the screen
		// also started LanHttpService during setup; the CMD_ADD intent comes last.
		Intent add = null;
		for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null;) {
			add = next;
		}
		assertEquals(LanHttpService.CMD_ADD, add.getIntExtra(LanHttpService.CMDNAME, -1));
		// CMD_IDS carries the new row's id, which ties the service command to that row.
		assertEquals(rows.get(0).mId, add.getLongArrayExtra(LanHttpService.CMD_IDS)[0]);
		controller.pause().stop().destroy();
	}
}

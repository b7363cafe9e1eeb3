/*
 * Exercises the transfer records screen over rows inserted straight into LanTransferDbHelper. The
 * first test deletes a send row from the transfer list and a receive row from the inbox tab. It
 * checks that each delete marks its row CONTROL_DELETE and that a delete in the inbox also empties
 * the transfer list. The other tests recreate the screen, or detach and reattach its fragments,
 * and check that this adds no duplicate list, broadcast receiver or file row. Helpers count
 * registered receivers by action, count list rows by file name and reach the ListView inside the
 * pinned-header view.
 */
package com.syrazo.router.lantransfer;

import static com.syrazo.router.lantransfer.LanTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.izy.preference.PreferencesUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.lantransfer.service.LanFileInfo;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferDbHelper;
import com.syrazo.router.lantransfer.pager.InboxLanRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The records screen over rows such as LanHttpService and LanTransferServer write. */
@RunWith(RobolectricTestRunner.class)
public class LanTransferRecordActivityTest {

	/**
	 * Builds a finished row with 2048 of 2048 bytes and status success; mode chooses "send" or
	 * "recv", and the returned row id lets a test read the row back.
	 */
	private long insert(LanTransferDbHelper db, String mode, String name, String host) {
		ContentValues cv = new ContentValues();
		cv.put(LanFileInfo.URI, "/sdcard/" + name);
		cv.put(LanFileInfo.FILE_NAME, name);
		cv.put(LanFileInfo.TOTAL_BYTES, 2048);
		cv.put(LanFileInfo.CURRENT_BYTES, 2048);
		cv.put(LanFileInfo.TASK_CONTROL, LanFileInfo.CONTROL_RUN);
		cv.put(LanFileInfo.TASK_MODE, mode);
		cv.put(LanFileInfo.COMPLETED_STATUS, LanFileInfo.STATUS_SUCCESS);
		cv.put(LanFileInfo.LAST_MODIFICATION, System.currentTimeMillis());
		cv.put(LanFileInfo.ISDIRECTORY, false);
		cv.put(LanFileInfo.TASK_TYPE, LanFileInfo.TYPE_MAIN);
		cv.put(LanFileInfo.IP, "127.0.0.1");
		cv.put(LanFileInfo.PORT, 12345);
		cv.put(LanFileInfo.PHONE_TYPE, "android");
		cv.put(LanFileInfo.HOST_NAME, host);
		return db.insert(cv);
	}

	@Test
	public void deleteFromTheTransferListAndTheInbox() throws Exception {
		PreferencesUtils.setBoolean("isFindDev", true);
		LanTransferDbHelper db = new LanTransferDbHelper(RuntimeEnvironment.getApplication());
		long sent = insert(db, "send", "song.mp3", "PeerPhone");
		long received = insert(db, "recv", "photo(1).jpg", "PeerPhone");
		ActivityController<LanTransferRecordActivity> controller = Robolectric.buildActivity(LanTransferRecordActivity.class).setup();
		LanTransferRecordActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.lstRecord);
		// The list fills after setup, so the test waits through idleUntil until both inserted rows
		// are shown.
		idleUntil(() -> list.getAdapter().getCount() == 2);

		// Position 0 is the send row, whose action label is the send text.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("发送给", ((TextView) row.findViewById(R.id.txtActionName)).getText().toString());
		assertEquals("song.mp3", ((TextView) row.findViewById(R.id.txtFileName)).getText().toString());
		// The delete removes the row from the adapter at once and from queryALL, which goes from 2
		// to 1. The row itself stays in the table with CONTROL_DELETE, so queryALL leaves out rows
		// in that state. The delete also starts LanHttpService.
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, db.queryALL().size());
		assertEquals(LanFileInfo.CONTROL_DELETE, db.query(sent).get(0).mTaskState);
		assertEquals(LanHttpService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// the received file is in the inbox; deleting it there refreshes the transfer list
		activity.findViewById(R.id.rbtnInbox).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The inbox list is the first child of the pinned-header view, and the test waits for it
		// to hold more than one entry.
		final ListView inbox = findExpandableList(activity.findViewById(R.id.pinheader_expandlistview));
		idleUntil(() -> inbox.getAdapter().getCount() > 1);
		View child = null;
		// Some entries carry no delete button, so the loop takes the first view that has one,
		// which must be the received file.
		for (int i = 0; i < inbox.getAdapter().getCount() && child == null; i++) {
			View v = inbox.getAdapter().getView(i, null, inbox);
			if (v.findViewById(R.id.btnDelete) != null) {
				child = v;
			}
		}
		assertEquals("photo(1).jpg", ((TextView) child.findViewById(R.id.txtFileName)).getText().toString());
		child.findViewById(R.id.btnDelete).performClick();
		// The inbox delete marks the receive row CONTROL_DELETE, and the transfer list reaches
		// zero only through the refresh that this delete triggers.
		assertEquals(LanFileInfo.CONTROL_DELETE, db.query(received).get(0).mTaskState);
		idleUntil(() -> list.getAdapter().getCount() == 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void recreatedScreenShowsOneTransferList() {
		PreferencesUtils.setBoolean("isFindDev", true);
		ActivityController<LanTransferRecordActivity> controller = Robolectric.buildActivity(LanTransferRecordActivity.class).setup();
		// recreate() tears the activity down and builds it again; frmContent must then hold one
		// child, so a restored fragment and a newly added one do not stack.
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ((android.view.ViewGroup) controller.get().findViewById(R.id.frmContent)).getChildCount());
		controller.pause().stop().destroy();
	}

	@Test
	public void listViewsMadeAgainKeepOneReceiverEachAndListAFileOnce() throws Exception {
		PreferencesUtils.setBoolean("isFindDev", true);
		// One received row gives the inbox a file to list after its view is rebuilt.
		insert(new LanTransferDbHelper(RuntimeEnvironment.getApplication()), "recv", "photo(1).jpg", "PeerPhone");
		ActivityController<LanTransferRecordActivity> controller = Robolectric.buildActivity(LanTransferRecordActivity.class).setup();
		LanTransferRecordActivity activity = controller.get();
		activity.findViewById(R.id.rbtnInbox).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the views are made again, as when the fragments are detached and attached
		FragmentManager fm = activity.getSupportFragmentManager();
		// After the inbox click the inbox fragment fills frmContent, and once it is detached the
		// transfer fragment is found there. Both are detached and then reattached in one
		// transaction, so both views are made again.
		Fragment inbox = fm.findFragmentById(R.id.frmContent);
		fm.beginTransaction().detach(inbox).commit();
		fm.executePendingTransactions();
		Fragment transfer = fm.findFragmentById(R.id.frmContent);
		fm.beginTransaction().detach(transfer).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(transfer).attach(inbox).commit();
		fm.executePendingTransactions();

		// Each view rebuild must replace its receiver rather than add one beside it, so each
		// action is held by exactly one receiver.
		assertEquals(1, receivers(InboxLanRecordFragment.DELETE_ITEM_ACTION));
		assertEquals(1, receivers(InboxLanRecordFragment.DELETE_ITEM_ACTION_FROM_INBOX));
		final ListView list = findExpandableList(activity.findViewById(R.id.pinheader_expandlistview));
		idleUntil(() -> rowsNamed(list, "photo(1).jpg") > 0);
		// After waiting for the file to appear, the test requires it to appear once, not once per
		// attach.
		assertEquals(1, rowsNamed(list, "photo(1).jpg"));
		controller.pause().stop().destroy();
	}

	/**
	 * Counts the receivers registered on the application whose filter includes the action.
	 */
	private static int receivers(String action) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			n += w.intentFilter.hasAction(action) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Calls getView for every position with no recycled view; rows without a txtFileName view are
	 * skipped instead of failing the cast.
	 */
	private static int rowsNamed(ListView list, String name) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtFileName);
			n += text != null && name.equals(text.getText().toString()) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Assumes the list is the pinned-header layout's first child, and the cast throws if it is
	 * not.
	 */
	private static ListView findExpandableList(View pinHeader) {
		android.view.ViewGroup group = (android.view.ViewGroup) pinHeader;
		return (ListView) group.getChildAt(0);
	}
}

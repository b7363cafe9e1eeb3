/*
 * Follows a message delivered through JPushInterface.deliverNotification to the home screen's
 * new-message dot and into the message centre list, where it is opened, read and deleted. Each
 * test starts a router with TestSupport.mainScreen on a temporary folder and stops it at the end.
 * The other test checks that switching push off in the about screen blocks delivery until it is
 * switched back on, even after the home screen is built again.
 */
package com.syrazo.router.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.router.ui.MainActivity;
import com.syrazo.router.ui.MoreAboutActivity;
import com.syrazo.router.ui.file.utils.KeyUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import com.syrazo.stub.RouterStandIn;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** A pushed message reaches the home screen's dot and the message centre, is read and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	@Rule
	public TemporaryFolder disk = new TemporaryFolder();

	/**
	 * Extra JSON whose para field becomes the message's parameter, which makes a click on that
	 * message open something.
	 */
	private static final String LINKED = "{\"type\":20,\"para\":\"http://127.0.0.1/notice\",\"time\":\"2014-10-30 10:00\"}";

	/**
	 * Delivery must succeed, and idling the main looper lets the app update its views before the
	 * caller checks them.
	 */
	private static void push(String title, String alert, String extra) {
		assertTrue(JPushInterface.deliverNotification(RuntimeEnvironment.getApplication(), title, alert, extra));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushSwitchedOffInAboutStaysOff() throws Exception {
		RouterStandIn router = TestSupport.mainScreen(disk.getRoot());
		Robolectric.buildActivity(MainActivity.class).setup();
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		// The toggle switches push off, and building MainActivity again must not switch it back
		// on; a second click switches it on again.
		about.findViewById(R.id.tbtn_push).performClick();
		assertFalse(JPushInterface.deliverNotification(about, "t", "a", null));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(JPushInterface.deliverNotification(about, "t", "a", null));
		about.findViewById(R.id.tbtn_push).performClick();
		assertTrue(JPushInterface.deliverNotification(about, "t", "a", null));
		router.stop();
	}

	@Test
	public void pushedMessageListedMarkedReadAndDeleted() throws Exception {
		RouterStandIn router = TestSupport.mainScreen(disk.getRoot());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View dot = main.findViewById(R.id.iv_titlemsg_new);
		assertEquals(View.GONE, dot.getVisibility());
		// The first delivered message makes the dot visible.
		push("固件更新", "新固件已发布", LINKED);
		assertEquals(View.VISIBLE, dot.getVisibility());

		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.message_listview);
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("固件更新", ((MessageInfo) list.getAdapter().getItem(0)).title);
		// Opening the message centre clears the new-message state.
		assertFalse(MessageManager.getInstance(centre).haveNewMessage());

		push("第二条", "又一条", null);
		// The second message reaches the open list without a wait, because push() idles the
		// looper.
		assertEquals(2, list.getAdapter().getCount());

		// a row shown for the linked message opens its link; recycled for the plain one, nothing
		int linked = ((MessageInfo) list.getAdapter().getItem(0)).parameter != null ? 0 : 1;
		View row = list.getAdapter().getView(linked, null, list);
		row.findViewById(R.id.msg_content).performClick();
		assertEquals("http://127.0.0.1/notice", shadowOf(centre).getNextStartedActivity()
				.getStringExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE));
		// Passing the first row as convertView recycles it, so clicking the plain message must not
		// reuse the link that view held.
		list.getAdapter().getView(1 - linked, row, list).findViewById(R.id.msg_content).performClick();
		assertNull(shadowOf(centre).getNextStartedActivity());

		// Long-pressing position 1 opens a confirm dialog whose positive button deletes the
		// message from both the list and MessageManager.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, MessageManager.getInstance(centre).getAllMessage().size());
		router.stop();
	}
}

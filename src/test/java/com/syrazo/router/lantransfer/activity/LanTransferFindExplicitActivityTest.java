package com.syrazo.router.lantransfer.activity;

import static com.syrazo.router.lantransfer.LanTestSupport.head;
import static com.syrazo.router.lantransfer.LanTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.syrazo.router.lantransfer.LanTestSupport;
import com.syrazo.router.lantransfer.LanTransferActivity;
import com.syrazo.router.lantransfer.LanTransferRecordActivity;
import com.syrazo.router.lantransfer.net.IpMessageProtocol;
import com.syrazo.router.lantransfer.net.NetThreadHelper;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferScanDeviceServer;
import com.syrazo.router.lantransfer.util.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;

/**
 * The find-friends screen against a second endpoint played by the test on 127.0.0.1: the peer
 * speaks the UDP protocol from its own port, which the app reaches through lan_peer_udp_port.
 */
@RunWith(RobolectricTestRunner.class)
public class LanTransferFindExplicitActivityTest {

	private DatagramSocket peer;
	private ActivityController<LanTransferFindExplicitActivity> controller;
	private LanTransferFindExplicitActivity activity;

	@Before
	public void setUp() throws Exception {
		LanTestSupport.wifiOnLoopback();
		// Port 0 lets the system pick a free port, and the 50 ms timeout keeps each receive
		// attempt inside idleUntil from holding up the looper for long.
		peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		peer.setSoTimeout(50);
		// Written before setup() so that the built screen addresses the peer at this socket's
		// port.
		PreferencesUtils.setString("lan_peer_udp_port", String.valueOf(peer.getLocalPort()));
		controller = Robolectric.buildActivity(LanTransferFindExplicitActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Some tests already destroy the screen themselves, so it is only torn down when still
		// alive.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// Closing the socket frees its port before the next setUp.
		peer.close();
	}

	/**
	 * Only the command and sender name vary; the sender host is fixed and the message goes to the
	 * given app port.
	 */
	private void send(DatagramSocket from, int command, String name, int port) throws Exception {
		IpMessageProtocol msg = new IpMessageProtocol();
		msg.setSenderName(name);
		msg.setSenderHost("PeerMaker");
		msg.setCommandNo(command);
		send(from, msg.getProtocolString(), port);
	}

	private void send(DatagramSocket from, String text, int port) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		from.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), port));
	}

	/** The next message the app sends to the peer, while the app's main thread runs. */
	private IpMessageProtocol receive() throws Exception {
		// A 1024-byte buffer, so a longer datagram would be cut off at 1024 bytes.
		final DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		final boolean[] got = new boolean[1];
		idleUntil(() -> {
			try {
				// A timeout only leaves got false, so idleUntil runs the looper and tries again;
				// any other socket error ends the wait with an exception.
				peer.receive(packet);
				got[0] = true;
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return got[0];
		});
		// Decodes only getLength() bytes, not the whole buffer.
		return new IpMessageProtocol(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
	}

	private AlertDialog showingDialog() throws Exception {
		// Both conditions are needed because the latest dialog may be an earlier one that has
		// already been dismissed.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pairingRequestIsAnsweredBusyDeclinedAndAccepted() throws Exception {
		send(peer, 1004, "PeerPhone", 24260);
		AlertDialog request = showingDialog();
		// A request makes the screen show a dialog naming the sender.
		assertEquals("PeerPhone请求与您文件传输", shadowOf(request).getMessage().toString());

		send(peer, 1004, "PeerPhone", 24260); // a second request while the first is open
		// While the dialog is open, a further request is answered at once with command 1006
		// instead of opening a second dialog.
		assertEquals(1006, receive().getCommandNo());

		request.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		IpMessageProtocol decline = receive();
		// Declining replies with 1007 and carries this device's model as the sender name.
		assertEquals(1007, decline.getCommandNo());
		assertEquals(Build.MODEL, decline.getSenderName());

		send(peer, 1004, "PeerPhone", 24260);
		request = showingDialog();
		// The request is given as a raw protocol string with a different sender, and it gets the
		// same 1006 answer while the dialog stays open.
		send(peer, "1:7:OtherPhone:host:1004:24260:iphone:", 24260); // another request while it is open
		assertEquals(1006, receive().getCommandNo());
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting replies with 1005, stores the peer's address, name and phone type, sets
		// isFindDev, starts LanHttpService and opens the records screen.
		assertEquals(1005, receive().getCommandNo());
		assertEquals("127.0.0.1", PreferencesUtils.getString("receiverIp", null));
		assertEquals("PeerPhone", PreferencesUtils.getString("receiverHostName", null));
		assertEquals("Android", PreferencesUtils.getString("phonetype", null));
		assertTrue(PreferencesUtils.getBoolean("isFindDev", false));
		assertEquals(LanHttpService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(LanTransferRecordActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void requestToAListedPeerOpensTheTransferScreenOnOk() throws Exception {
		send(peer, 1001, "PeerPhone", 24260); // the peer announces itself
		HorizontalListView list = (HorizontalListView) activity.findViewById(com.syrazo.router.R.id.userlist);
		// The announced peer becomes the only entry in the horizontal user list.
		idleUntil(() -> list.getAdapter().getCount() == 1);

		list.performItemClick(null, 0, 0);
		// Clicking the entry sends a request with command 1004 and phone type Android.
		IpMessageProtocol request = receive();
		assertEquals(1004, request.getCommandNo());
		assertEquals("Android", request.getPhoneType());

		// A 1005 answer completes the pairing: isFindDev becomes true, receiverIp is stored and
		// the transfer screen opens.
		send(peer, 1005, "PeerPhone", 24260);
		idleUntil(() -> PreferencesUtils.getBoolean("isFindDev", false));
		assertEquals("127.0.0.1", PreferencesUtils.getString("receiverIp", null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LanTransferActivity.class.getName(), next.getComponent().getClassName());

		// The pairing closed the discovery socket; its thread may still be leaving its receive.
		idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().equals(NetThreadHelper.class.getName())
						&& frame.getMethodName().equals("run")));
		// Once no NetThreadHelper run frame is left, a 1002 is sent to another app port. The
		// half-second sleep gives the listener time to take it before the looper is drained, and
		// afterwards the peer must be in users.
		send(peer, 1002, "PeerPhone", 24250);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NetThreadHelper.users.containsKey("127.0.0.1"));
	}

	@Test
	public void screenClosedDuringTheReplyWaitShowsNoTimeoutLater() throws Exception {
		send(peer, 1001, "PeerPhone", 24260);
		HorizontalListView list = (HorizontalListView) activity.findViewById(com.syrazo.router.R.id.userlist);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(1004, receive().getCommandNo());

		// Destroying the screen while its request waits for a reply, then moving the looper clock
		// 21 seconds ahead, must not bring up the timeout dialog; either no dialog or one with
		// another message passes.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals("对方未响应您的请求或连接已超时,请重新请求连接!",
				latest == null ? null : String.valueOf(shadowOf(latest).getMessage()));
	}

	@Test
	public void presenceHeadAnswersUntilTheScreenHidesThePhone() throws Exception {
		// A plain HEAD to the presence server answers 200 and carries this device's model and type
		// in headers.
		HttpURLConnection c = head(LanTransferScanDeviceServer.DEFAULT_PORT, null);
		assertEquals(200, c.getResponseCode());
		assertEquals(Build.MODEL, c.getHeaderField("device"));
		assertEquals("Android", c.getHeaderField("deviceType"));

		LanTransferScanDeviceServer.isClose = true; // as the transfer screen sets it
		int status = head(LanTransferScanDeviceServer.DEFAULT_PORT, null).getResponseCode();
		// Status 400 is excluded on its own, so a hidden phone must answer with some other code
		// outside 2xx.
		assertTrue(status != 400 && (status < 200 || status >= 300)); // a scan counts it as gone
	}

	@Test
	public void wifiReconnectKeepsTheRunningPresenceServer() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Passing the current connection back in acts as a reconnect; the static scanServer thread
		// must stay alive and keep answering HEAD requests.
		activity.onWifiConnected(wifi.getConnectionInfo());
		assertTrue(LanTransferFindExplicitActivity.scanServer.isAlive());
		assertEquals(200, head(LanTransferScanDeviceServer.DEFAULT_PORT, null).getResponseCode());
	}

	@Test
	public void packetWithoutPhoneTypeLeavesTheMulticastListenerRunning() throws Exception {
		// A separate socket sends first a packet that ends before the phone type and then a
		// complete one. Finding PeerPhone in users afterwards shows that the listener outlived the
		// short packet.
		try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			send(other, "1:7:Ghost:host:1001:24250", 24250);
			send(other, 1001, "PeerPhone", 24250);
			idleUntil(() -> NetThreadHelper.users.get("127.0.0.1") != null
					&& "PeerPhone".equals(NetThreadHelper.users.get("127.0.0.1").getUserName()));
		}
	}

	@Test
	public void hotspotLineWithoutANameAddsTheClient() throws Exception {
		// One line with a code and an address but no name is written over TCP, and closing the
		// socket ends the stream.
		try (Socket s = new Socket("127.0.0.1", 52300)) {
			OutputStream out = s.getOutputStream();
			out.write("1100:127.0.0.1\n".getBytes("UTF-8"));
			out.flush();
		}
		// The client is then stored in users under that address.
		idleUntil(() -> NetThreadHelper.users.containsKey("127.0.0.1"));
		assertNotNull(NetThreadHelper.users.get("127.0.0.1"));
	}
}

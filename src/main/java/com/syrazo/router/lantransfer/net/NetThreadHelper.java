/*
 * Keeps one shared helper that finds peers on the local network over UDP and HTTP and tracks them
 * in a static map keyed by IP text. connectSocket opens the socket on port 24250, joins the
 * multicast group and starts run() on a thread. run() parses each datagram with IpMessageProtocol,
 * updates users and sometimes replies. startListenGerneraMessage does the same for unicast
 * commands on port 24260, and startScanDevices announces this device and probes known peers over
 * HTTP. Every change is posted through the Handler to each registered ReceiveMsgListener, and
 * newInstance must run first because it sets the static context.
 */
package com.syrazo.router.lantransfer.net;

import android.content.Context;
import android.izy.preference.PreferencesUtils;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import com.syrazo.router.lantransfer.ListenSingleOrHotpotThread;
import com.syrazo.router.lantransfer.activity.LanTransferFindExplicitActivity;
import com.syrazo.router.lantransfer.hottranslate.ClientScanResult;
import com.syrazo.router.lantransfer.hottranslate.FinishScanListener;
import com.syrazo.router.lantransfer.hottranslate.SendDataThread;
import com.syrazo.router.lantransfer.hottranslate.WifiApManager;
import com.syrazo.router.lantransfer.service.LanTransferScanDeviceServer;
import com.syrazo.router.lantransfer.service.LanTransferServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 消息管理,包括消息的收发,消息监听的注册和消毁
 */
public class NetThreadHelper implements Runnable {

	/**
	 * Size of both receive buffers; a longer datagram is cut to this length on receive.
	 */
	protected static final int BUFFERLENGTH = 1024;
	/**
	 * Replaced on each newInstance call and read by getDHCP, getWifiApState, getAllAPClient and
	 * connectSocket, so those fail while it is null.
	 */
	protected static Context ctx = null;// 上下文
	private static NetThreadHelper instance;
	protected static String potHostAddress = "";// 存放热点主机地址
	/**
	 * Static so only one unicast listener runs; the thread clears it when its loop ends on an
	 * exception, which lets startListenGerneraMessage start a new one.
	 */
	protected static Thread SingleMessageDetect = null;// 单播消息监听线程
	public static ListenSingleOrHotpotThread listenThread = null;// 监听消息
	/**
	 * Loop condition of run(); set true in connectSocket just before the thread starts, and
	 * cleared by disconnectSocket, setOnWorkFalse, the unicast listener's error path or any
	 * receive error.
	 */
	protected boolean onWork = false;// 指明udpThread线程是否在工作
	/**
	 * Resolved from multicastGroup() in connectSocket and null before that; noticeOnline and
	 * noticeOffline use it as their destination.
	 */
	private InetAddress broadcastAddr;// 广播地址
	private Thread udpThread = null;// 接收数据线程
	private Thread sendCheckData = null;// 局域网send线程
	/**
	 * Bound to port 24250 and used both for receiving in run() and for sending in sendUdpData.
	 */
	private MulticastSocket udpSocket = null;// UDP数据报套接字面（主套接字）
	private MulticastSocket singleUdpSocket = null;// 单播socket
	/**
	 * Shared by both synchronized send methods and set back to null after each send, whether it
	 * succeeds or not.
	 */
	private DatagramPacket udpSendPacket = null;// 发送UDP数据包
	private DatagramPacket udpResPacket = null;// 接收UDP数据包
	private DatagramPacket singleUdppacket = null;// 单播接收数据包
	/**
	 * Backing array of udpResPacket; run() decodes only the received length from it.
	 */
	private byte[] resBuffer = new byte[BUFFERLENGTH];// 保存接收的UDP数据包(byte类型格式)
	private byte[] singleresBuffer = new byte[BUFFERLENGTH];// 保存单播的数据包
	private byte[] sendBuffer = null;// 保存发送的UDP数据包(byte类型格式)
	/**
	 * Loop flag of the scan thread; stopScanDevices clears it.
	 */
	private boolean isScanDevices = false;// 设备扫描标识
	/**
	 * Start of the current scan. The first loop pass sets it, and it is reset to 0 when the loop
	 * ends, so the 2-second probe delay applies to each scan anew.
	 */
	private long currentTime = 0;// 扫描开始时间
	private WifiManager mWifiManager = null;
	private WifiApManager wifiApManager = null;// 热点管理类
	private SendDataThread sendDataThread = null;// 发送数据线程
	private String selfName;// 用户名
	private String selfGroup;// 用户组名
	private Vector<ReceiveMsgListener> listeners;// 消息监听队列
	/**
	 * Static, and replaced by every constructor call. A ConcurrentHashMap, so the scan thread can
	 * walk its keys while the receive threads add and remove entries.
	 */
	public static Map<String, User> users;// 存放在线的用户
	/**
	 * Timestamp that throttles sendHotOnLineMessage; 0 means it has not been stamped yet.
	 */
	static long timeInterve = 0;// 上次发送热点上线消息的时间

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the helper; every
	 * sendMessage call is delivered on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			noticeReceiveMsg(msg);
		}
	};

	/**
	 * Name and group come from the device model and manufacturer and go into each outgoing
	 * protocol message.
	 */
	public NetThreadHelper() {
		onWork = false;
		users = new ConcurrentHashMap<String, User>();
		listeners = new Vector<ReceiveMsgListener>(); // 简单自定义消息管理
		selfName = android.os.Build.MODEL;
		selfGroup = android.os.Build.MANUFACTURER;
	}

	public void sendMessage(int what) {
		sendMessage(what, null);
	}

	public void removekey(String key) {
		users.remove(key);
	}

	public void removAll() {
		users.clear();
	}

	/**
	 * Posting through the handler means listeners run on the handler's thread and not on the
	 * network thread that called this.
	 */
	public void sendMessage(int what, Object object) {
		Message m = new Message();
		m.what = what;
		m.obj = object;
		handler.sendMessage(m);
	}

	/**
	 * 添加用户过滤自已
	 * 
	 */
	public void adduser(User user) {

		// Skips this device's own IP, a user name equal to this device's model, and any match
		// found by DetectUserRepeat; anything else is stored under its IP, which replaces an entry
		// with the same key.
		if (!user.getIp().equalsIgnoreCase(
				LanTransferFindExplicitActivity.getLocalIpAddress())
				&& !android.os.Build.MODEL.equalsIgnoreCase(user.getUserName())
				&& !DetectUserRepeat(user)) {
			users.put(user.getIp(), user);
		}
	}

	/**
	 * The multicast group of the discovery messages, also the peer address used while none is
	 * paired; a setting whose default is the group the app uses.
	 */
	public static String multicastGroup() {
		// Read on each connectSocket call; a value that is not a multicast address is still used
		// as the destination, but no group is joined.
		return PreferencesUtils.getString("lan_multicast_group", "224.0.0.1");
	}

	/**
	 * Replaces the static context on every call but builds the instance only once, so later calls
	 * return the same object with the new context.
	 */
	public static NetThreadHelper newInstance(Context ctxone) {
		ctx = ctxone;
		if (null == instance) {
			instance = new NetThreadHelper();
		}
		return instance;
	}

	/**
	 * 获得在线的用户
	 * 
	 * @return
	 */
	public Map<String, User> getUsers() {
		return users;
	}

	// 添加消息监听
	public void addReceiveMsgListener(ReceiveMsgListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	// 移除消息监听
	public void removeReceiveMsgListener(ReceiveMsgListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void noticeReceiveMsg(Message msg) {
		if (listeners != null) {
			// Walks over an array copy, so a listener may add or remove listeners inside receive
			// without breaking the iteration.
			for (ReceiveMsgListener listener : listeners.toArray(new ReceiveMsgListener[] {})) {
			    listener.receive(msg);
			}
		}
	}

	/**
	 * 发送热点上线消息
	 * 
	 */
	public void sendHotOnLineMessage(String potHostAddress, String message) {
		// The first call only stamps the time and sends nothing. A later call sends only when more
		// than 4000 ms have passed: with stamps at t=0, a call at 3000 sends nothing, a call at
		// 4500 sends and restamps, and the next send can come only after 8500.
		if (timeInterve == 0) {
			timeInterve = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - timeInterve > 4000) {
			SendDataThread.interrupted();
			// Each allowed send starts a new SendDataThread; the field keeps only the most recent
			// one.
			sendDataThread = new SendDataThread(potHostAddress, 1100, selfName);
			sendDataThread.start();
			timeInterve = System.currentTimeMillis();
		}
	}

	/**
	 * 发送热点下线消息
	 * 
	 */
	public void sendHotOffLineMessage(String potHostAddress) {
		// Not throttled, unlike the online message; the local variable shadows the field, so the
		// field is left unchanged.
		SendDataThread sendDataThread = new SendDataThread(potHostAddress, 1200, selfName);
		sendDataThread.start();
	}

	/**
	 * 开启监听消息
	 * 
	 */
	public void responsibleClientRequest() {
		// Only one listen thread is ever created; it listens on SendDataThread.PORT and posts to
		// the same handler.
		if (listenThread != null) return;
		listenThread = new ListenSingleOrHotpotThread(SendDataThread.PORT, handler);
		listenThread.start();
	}

	public void stopresponsibleClientRequest() {
		if (listenThread != null) {
			listenThread.closeThread();
		}
	}

	/**
	 * @Description: 发送断开链接命令
	 * @param receiverIp
	 */
	public void sendDisconnect(String receiverIp) {
		// Sends a HEAD request with actionType stopServer to the peer's LanTransferServer port,
		// with a 2 s connect timeout and a 1 s read timeout. Because the finally block also posts
		// 1002, listeners get 1002 twice after a 200 reply and once after any other result or
		// failure.
		try {
			String strUr = "http://%s:%s";
			strUr = String.format(strUr, receiverIp, LanTransferServer.DEFAULT_PORT);
			HttpHead request = new HttpHead(strUr);
			request.setHeader("actionType", "stopServer");
			request.setHeader("Content-Length", "0");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					2000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 1000);
			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				sendMessage(1002);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sendMessage(1002);
		}
	}

	/**
	 * ios http协议获取连接热点上的iphone端
	 */
	public void getAllAPClient() {
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
		}
		// wifi连接上的iphone
		wifiApManager = new WifiApManager(ctx);
		// For each reachable hotspot client reported by WifiApManager, probes the
		// LanTransferScanDeviceServer port with a HEAD request.
		wifiApManager.getClientList(false, new FinishScanListener() {
			@Override
			public void onFinishScan(ArrayList<ClientScanResult> clients) {
				// One client is reused for every probe in this pass, and no timeouts are set on
				// it, so each execute uses the library defaults.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				for (ClientScanResult clientScanResult : clients) {
					if (clientScanResult.isReachable()) {
						String strUr = "http://%s:%s";
						strUr = String.format(strUr,
								clientScanResult.getIpAddr(), LanTransferScanDeviceServer.DEFAULT_PORT);
						HttpHead request = new HttpHead(strUr);
						request.setHeader("actionType", "stopServer");
						request.setHeader("Content-Length", "0");
						try {
							HttpResponse response = httpClient.execute(request);
							StatusLine statusLine = response.getStatusLine();
							int statusCode = statusLine.getStatusCode();
							if (statusCode == 200 && response.containsHeader("deviceType")
									&& response.containsHeader("device")) {
								// Only a reply with both headers is read. Header.toString() gives
								// "name: value", so the text after the first ':' is kept as the
								// name, including its leading space.
								String deviceTypeHeader = response.getHeaders("deviceType")[0]
										.toString();
								String deviceHeader = response.getHeaders("device")[0]
										.toString();
								String nameValue = URLDecoder.decode(
										deviceHeader, "UTF-8").trim();
								// Example: "device: My%20Phone" decodes and trims to "device: My
								// Phone"; indexOf gives 6, so the name becomes " My Phone".
								int indexOf = nameValue.indexOf(":");

								String subnameValue = nameValue
										.substring(indexOf + 1);

								// 苹果设备添加用户
								User user = new User();
								user.setIp(clientScanResult.getIpAddr());
								user.setUserName(subnameValue);
								user.setHostName(subnameValue);
								
								// Only a deviceType header whose text contains lowercase "iphone"
								// is added to users. Other devices are labelled android but not
								// stored, yet the 1001 update and the reply below still happen.
								if (deviceTypeHeader.contains("iphone")) {
									user.setPhoneType("iphone");
									adduser(user);
								} else {
									user.setPhoneType("android");
								}
								// 发送更新用户列表
								sendMessage(1001);
								// 发送通知自己存在
								IpMessageProtocol ipmsgSend = new IpMessageProtocol();
								// The reply goes to the client's unicast port 24260 and carries
								// only the sender name and command 1001.
								ipmsgSend.setSenderName(android.os.Build.MODEL);
								ipmsgSend.setCommandNo(1001);
								InetAddress receiverAddress = null;
								try {
									receiverAddress = InetAddress
											.getByName(clientScanResult
													.getIpAddr());
								} catch (UnknownHostException e) {
								}
								if (receiverAddress != null) {
									sendUdpUnicastData(
											ipmsgSend.getProtocolString(),
											receiverAddress,
											24260);
								}
							} else if (statusCode < 200 || statusCode >= 300) {
								// A 2xx reply that lacks either header changes nothing; any status
								// outside 200 to 299 removes the client's entry and posts 1002.
								users.remove(clientScanResult.getIpAddr());
								sendMessage(1002);
							}
						} catch (ClientProtocolException e) {
							// A failed request counts as the client being gone, just like a
							// non-2xx status.
							users.remove(clientScanResult.getIpAddr());
							sendMessage(1002);
							e.printStackTrace();
						} catch (IOException e) {
							users.remove(clientScanResult.getIpAddr());
							sendMessage(1002);
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * 判断WiFi热点是否开启
	 */
	public boolean isWifiApEnabled() {
		return getWifiApState() == LanTransferFindExplicitActivity.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}

	/**
	 * 获取WiFi热点状态
	 */
	public LanTransferFindExplicitActivity.WIFI_AP_STATE getWifiApState() {
		try {
			if (mWifiManager == null) {
				mWifiManager = (WifiManager) ctx
						.getSystemService(Context.WIFI_SERVICE);
			}
			// getWifiApState is looked up by reflection, so this works only where WifiManager has
			// such a method. Values of 10 or more are shifted down by 10, so 13 becomes 3, and the
			// result is used as an ordinal of WIFI_AP_STATE, whose declaration order must match.
			// Any failure, including a null context or an index out of range, returns
			// WIFI_AP_STATE_FAILED.
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			int tmp = ((Integer) method.invoke(mWifiManager));
			if (tmp >= 10) {
				tmp = tmp - 10;
			}
			return LanTransferFindExplicitActivity.WIFI_AP_STATE.class.getEnumConstants()[tmp];
		} catch (Exception e) {
			return LanTransferFindExplicitActivity.WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	/**
	 * 在线设备扫描实现
	 */
	public void startScanDevices() {
		// The flag is set before the null check, so calling this while a scan thread is alive just
		// keeps that thread looping.
		isScanDevices = true;
		if (sendCheckData == null) {
			sendCheckData = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass announces this device online, probes every known user once the
					// first 2 s have passed, then sleeps 3 s. The first pass at t=0 sets
					// currentTime and skips probing, so the pass at about t=3000 is the first one
					// that probes.
					while (isScanDevices) {
						// 向局域网范围内发送在线消息
						noticeOnline(1001);
						if (currentTime == 0) {
							currentTime = System.currentTimeMillis();
						}
						/** 扫描开始2秒后检查在线设备状态 */
						if (System.currentTimeMillis() - currentTime > 2000) {
							DefaultHttpClient httpClient = new DefaultHttpClient();
							// Takes a snapshot of the keys, so users can be removed during the
							// loop.
							String[] keys = users.keySet().toArray(
									new String[] {});
							for (String key : keys) {
								try {
									String strUr = "http://%s:%d";
									strUr = String.format(strUr, key, LanTransferScanDeviceServer.DEFAULT_PORT);
									HttpHead request = new HttpHead(strUr);
									HttpResponse response = httpClient
											.execute(request);
									StatusLine statusLine = response
											.getStatusLine();
									int statusCode = statusLine.getStatusCode();
									Log.i("processMessage", "msg.what:"
											+ statusCode);
									// Keeps a user on a 2xx or 400 reply; any other status or any
									// exception removes it, and each removal posts its own 1002.
									if ((statusCode < 200 || statusCode >= 300)
											&& statusCode != 400) {
										users.remove(key);
										sendMessage(1002);
									}
								} catch (Exception e) {
									Log.i("processMessage", "Exception:");
									users.remove(key);
									sendMessage(1002);
								}
							}
						}
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
					}
					currentTime = 0;
				}
			});
			sendCheckData.start();
		}
	}

	/**
	 * 在线设备停止实现
	 */
	public void stopScanDevices() {
		// Clearing the flag ends the loop at its next check, and the interrupt cuts the 3-second
		// sleep short. Nulling the field lets the next start create a new thread even if the old
		// one is still finishing its pass.
		isScanDevices = false;
		if (sendCheckData != null) {
			sendCheckData.interrupt();
			sendCheckData = null;
		}
	}

	/**
	 * 获取网关DHCP
	 * 
	 * @return
	 */
	public String getDHCP() {
		// Returns the WiFi gateway from the DHCP info as dotted text; the online and offline
		// hotspot messages use it as the host address.
		WifiManager wifi_service = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	/**
	 * 开启单播监听消息
	 */
	public void startListenGerneraMessage() {
		if (SingleMessageDetect != null) return;
		SingleMessageDetect = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Loops until receive or setup throws. The socket and packet are created
					// lazily here, but they may already exist from connectSocket.
					while (true) {
						// 局域网内，监听消息
						if (singleUdpSocket == null) {
							singleUdpSocket = new MulticastSocket(24260);
						}
						if (singleUdppacket == null) {
							singleUdppacket = new DatagramPacket(
									singleresBuffer, BUFFERLENGTH);
						}
						// 阻塞接收数据
						singleUdpSocket.receive(singleUdppacket);
						if (singleUdppacket.getLength() != 0) {
							String ipmsg_Str = "";
							try {
								ipmsg_Str = new String(singleresBuffer, 0,
										singleUdppacket.getLength(), "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							IpMessageProtocol ipmsgPro = new IpMessageProtocol(
									ipmsg_Str);
							// 取出命令字
							int commandNo = ipmsgPro.getCommandNo();
							String userIp;
							switch (commandNo) {
							// 对在线消息的处理
							case 1001:
								addUserHot(ipmsgPro, "IPMSG_BR_ENTRY");
								sendMessage(1001);
								break;
							// 有用户下线
							case 1002:
								userIp = singleUdppacket.getAddress().getHostAddress();
								users.remove(userIp);
								sendMessage(1002);
								break;
							// Forwards the sender name, source IP and phone type to listeners as
							// what 33 with a three-element String array.
							case 1004:
								String acceptName = ipmsgPro.getSenderName();// 收发名称
								String sendAddress = singleUdppacket.getAddress().getHostAddress();// 发送IP
								String phoneTpye = ipmsgPro.getPhoneType();// 手机类型android或者IOS
								String[] strs = { acceptName, sendAddress, phoneTpye };// 交互协议
								sendMessage(33, strs);
								break;
							// Commands 1005, 1006 and 1007 all post what 1005 and differ only in
							// the string; 1006 also removes the sender. Unknown commands post
							// nothing.
							case 1005:
								sendMessage(1005, "ok");
								break;
							case 1006:
								String distroyIp = singleUdppacket.getAddress().getHostAddress();
								// 断开连接，通知列表清除该用户
								users.remove(distroyIp);
								sendMessage(1005, "busy");
								break;
							case 1007:
								sendMessage(1005, "cancle");
								break;
							}
							// 如果读取完了，就重新设置接收缓冲区
							if (singleUdppacket != null) {
								// receive shrinks the packet length to the last datagram, so
								// restoring it keeps the next datagram from being cut to that
								// size.
								singleUdppacket.setLength(BUFFERLENGTH);
							}
						}
					}
				} catch (Exception e) {
					// On any error, closes and clears the socket and packet and clears
					// SingleMessageDetect so the listener can be started again. Clearing onWork
					// also makes run() leave its loop at its next check.
					onWork = false;
					if (singleUdppacket != null)
						singleUdppacket = null;
					if (singleUdpSocket != null) {
						singleUdpSocket.close();
						singleUdpSocket = null;
					}
					SingleMessageDetect = null;
				}
			}
		});
		SingleMessageDetect.start();
	}

	/**
	 * 在线信息
	 * 
	 * 在线时，发送广播消息
	 * 
	 * @param commandNo
	 */
	public void noticeOnline(int commandNo) {
		// Command 1001 also sends the throttled hotspot online message to the gateway. The
		// multicast always goes through udpSocket, so connectSocket must have run; otherwise
		// sendUdpData swallows the failure.
		if (commandNo == 1001) {
			sendHotOnLineMessage(getDHCP(), "noticeOnline");
		}
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderHost(selfGroup);
		ipmsgSend.setCommandNo(commandNo);
		ipmsgSend.setTransferPort(24250);
		sendUdpData(ipmsgSend.getProtocolString(), broadcastAddr, 24250);
	}

	/**
	 * 响应热点连接客户端发送
	 * 
	 * @param commandNo
	 * @param reciverIp
	 */
	public void noticeHotAnske(int commandNo, String reciverIp) {
		// Sends a unicast datagram to the given IP on port 24250 from a fresh socket; a host that
		// cannot be resolved is only logged.
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderHost(selfGroup);
		ipmsgSend.setCommandNo(commandNo);
		ipmsgSend.setTransferPort(24250);
		InetAddress recaddr = null;
		try {
			recaddr = InetAddress.getByName(reciverIp);
			sendUdpUnicastData(ipmsgSend.getProtocolString(), recaddr, 24250);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下线通告-向局域网内发送“下线”广播
	 */
	public void noticeOffline() {
		// 同时发送一个局域网“下线”广播
		potHostAddress = getDHCP();
		sendHotOffLineMessage(potHostAddress);
		// Command 1002 is handled by receivers by removing the sender's IP from their users.
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderHost(selfGroup);
		ipmsgSend.setCommandNo(1002);
		ipmsgSend.setTransferPort(24250);
		sendUdpData(ipmsgSend.getProtocolString(), broadcastAddr, 24250);

	}
	
	public void noticeDisconnect() {
		
	}

	/**
	 * 用户间消息交互
	 * 
	 * @param commandNo
	 * @param reciverIp
	 */
	public void sendToFindDevMessage(int commandNo, String reciverIp) {
		// Command 2005 goes over HTTP through sendDisconnect; any other command becomes a unicast
		// datagram with only the name and command. A host that cannot be resolved is dropped
		// silently, and a non-numeric port setting throws NumberFormatException to the caller.
		if (commandNo == 2005) {
			sendDisconnect(reciverIp);
		} else {
			IpMessageProtocol ipmsgSend = new IpMessageProtocol();
			ipmsgSend.setSenderName(android.os.Build.MODEL);
			ipmsgSend.setCommandNo(commandNo);
			ipmsgSend.setTransferPort(24260);
			InetAddress receiverAddress = null;
			try {
				receiverAddress = InetAddress.getByName(reciverIp);
			} catch (UnknownHostException e) {
			}
			if (receiverAddress != null) {
				// the peer's unicast port is a setting so that two endpoints can share one host
				sendUdpUnicastData(ipmsgSend.getProtocolString(), receiverAddress,
						Integer.parseInt(PreferencesUtils.getString("lan_peer_udp_port", "24260")));

			}
		}
	}

	
	/**
	 * run() stops only once its blocked receive returns; the socket stays open.
	 */
	public void setOnWorkFalse() {
		onWork = false;
	}

	/**
	 * 具体接收数据的业务逻辑
	 */
	@Override
	public void run() {

		// Runs on udpThread. Any exception, including the one thrown when disconnectSocket closes
		// the socket, ends the loop, after which the socket and packet are released.
		while (onWork) {
			try {
				udpSocket.receive(udpResPacket);// 阻塞接收数据信息
				if (udpResPacket.getLength() != 0) {

					String ipmsg_Str = "";
					try {
						ipmsg_Str = new String(resBuffer, 0,
								udpResPacket.getLength(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					IpMessageProtocol ipmsgPro = new IpMessageProtocol(
							ipmsg_Str);
					// 取出命令字
					int commandNo = ipmsgPro.getCommandNo();
					String phoneType = ipmsgPro.getPhoneType();
					ipmsgPro.getAdditionalSection();
					String userIp;
					switch (commandNo) {
					// 对在线消息的处理
					case 3:
						addUser(ipmsgPro, "IPMSG_BR_ENTRY");
						sendMessage(3);
						break;
					case 1001:
						addUser(ipmsgPro, "IPMSG_BR_ENTRY");
						sendMessage(1001);
						IpMessageProtocol ipmsgSend = new IpMessageProtocol();
						ipmsgSend.setSenderName(selfName);
						ipmsgSend.setSenderHost(selfGroup);
						ipmsgSend.setTransferPort(24250);
						// Only Android senders get the command-3 reply, sent back to the packet's
						// source address and port, along with the throttled hotspot message.
						if ("Android".equalsIgnoreCase(phoneType)) {
							ipmsgSend.setCommandNo(3);
							// 向热点里的Android发送在线通知消息
							sendHotOnLineMessage(getDHCP(), "iPMSG_BR_ENTRY");
							sendUdpData(ipmsgSend.getProtocolString(), udpResPacket.getAddress(),udpResPacket.getPort());
						}
						break;
					case 1002:
						userIp = udpResPacket.getAddress().getHostAddress();
						users.remove(userIp);
						sendMessage(1002);
						break;
					}
					// 如果读取完了，就重新设置接收缓冲区
					if (udpResPacket != null) {
						udpResPacket.setLength(BUFFERLENGTH);
					}
				}
			} catch (Exception e) {
				onWork = false;
				break;
			}
		}
		if (udpResPacket != null)
			udpResPacket = null;
		if (udpSocket != null) {
			onWork = false;
			udpSocket.close();
			udpSocket = null;
		}
		// Cleared so startThread creates a new thread on the next connectSocket.
		udpThread = null;
	}

	/**
	 * 完成网络连接
	 * 
	 * @return
	 */
	public boolean connectSocket() {
		// While this device's hotspot is on, the socket binds to the address from
		// getLocalIpAddress instead of all addresses; on a BindException it tries the same bind
		// once more.
		boolean hotSucess = false;
		try {
			WifiApManager wifiApManager = new WifiApManager(ctx);
			if (!wifiApManager.isWifiApEnabled()) {
				udpSocket = new MulticastSocket(24250);
			} else {
				SocketAddress socketAddress = new InetSocketAddress(
						LanTransferFindExplicitActivity.getLocalIpAddress(), 24250);
				try {
				udpSocket = new MulticastSocket(socketAddress);
				} catch (BindException e) {
					udpSocket.close();
					udpSocket = new MulticastSocket(socketAddress);
				}
			}
			// The unicast socket on port 24260 is created here too; the listener thread reuses it.
			if (singleUdpSocket == null) singleUdpSocket = new MulticastSocket(24260);
			// 组播地址
			broadcastAddr = InetAddress.getByName(multicastGroup());
			// 加入组播IP
			if (broadcastAddr.isMulticastAddress()) udpSocket.joinGroup(broadcastAddr);
			if (udpResPacket == null) {
				udpResPacket = new DatagramPacket(resBuffer, BUFFERLENGTH);
			}
			if (singleUdppacket == null) {
				singleUdppacket = new DatagramPacket(singleresBuffer,
						BUFFERLENGTH);
			}
			// onWork must be true before startThread runs, or run() would leave its loop at once.
			onWork = true;
			startThread();
			hotSucess = true;
		} catch (Exception e) {
			// 异常时关闭连接
			disconnectSocket(false);
		}
		// False when any step threw; by then disconnectSocket(false) has stopped the threads and
		// closed the socket.
		return hotSucess;
	}

	/**
	 * 关闭连接
	 */
	public void disconnectSocket(boolean isWifiClose) {
		// Leaves the multicast group only when isWifiClose is true. A null broadcastAddr throws
		// here, and the catch swallows it, so the close below still happens.
		try {
			onWork = false;
			if (udpSocket != null && isWifiClose && broadcastAddr.isMulticastAddress())
				udpSocket.leaveGroup(broadcastAddr);
			stopThread();
		} catch (Exception e) {

		}
		// Closing the socket ends the blocked receive, which an interrupt does not.
		if (udpSocket != null) udpSocket.close();
	}

	/**
	 * udpThread is cleared here, but SingleMessageDetect is left for its own error path to clear.
	 */
	private void stopThread() {
		if (udpThread != null) {
			udpThread.interrupt();
			udpThread = null;
		}
		if (SingleMessageDetect != null) {
			SingleMessageDetect.interrupt();
		}
	}

	private void startThread() {
		if (udpThread == null) {
			udpThread = new Thread(this);
			udpThread.start();
		}
	}

	/**
	 * 向局域网内发送信息
	 * 
	 * @param sendStr
	 * @param bcaddr
	 * @param bcport
	 */
	public synchronized void sendUdpData(String sendStr, InetAddress bcaddr,
			int bcport) {
		// Synchronized because both send methods share the sendBuffer and udpSendPacket fields.
		// Sends from udpSocket, so it needs connectSocket first, and every error is swallowed.
		try {
			// 有可能包含中文字符，所以使用utf-8编码获得byte
			sendBuffer = sendStr.getBytes("UTF-8");
			udpSendPacket = new DatagramPacket(sendBuffer, sendBuffer.length,
					bcaddr, bcport);
			udpSocket.send(udpSendPacket);
			udpSendPacket = null;
		} catch (Exception e) {
			udpSendPacket = null;
		}
	}

	/**
	 * 向指定用户发送信息，实现点对点通信
	 * 
	 * @param sendStr
	 * @param bcaddr
	 * @param bcport
	 */
	public synchronized void sendUdpUnicastData(String sendStr,
			InetAddress bcaddr, int bcport) {
		try {
			// 有可能包含中文字符，所以使用utf-8编码获得byte
			sendBuffer = sendStr.getBytes("UTF-8");
			udpSendPacket = new DatagramPacket(sendBuffer, sendBuffer.length,
					bcaddr, bcport);
			// A new socket with a system-chosen port is used for each send, so unicast works
			// without connectSocket, but the source port is not 24250.
			DatagramSocket datagramSocket = new DatagramSocket();
			datagramSocket.send(udpSendPacket);
			datagramSocket.close();
			udpSendPacket = null;
		} catch (Exception e) {
			udpSendPacket = null;
		}
	}

	/**
	 * Checks every stored user and stops at the first whose name or IP matches the new user's.
	 */
	public boolean DetectUserRepeat(User user) {
		for (String tempUser : users.keySet()) {
			if (user.getUserName() == users.get(tempUser).getUserName()
					|| user.getIp() == users.get(tempUser).getIp()) {
				// 用户已经存在
				return true;
			}
		}
		return false;
	}

	public synchronized void addUser(IpMessageProtocol ipmsgPro, String where) {
		// Reads the sender IP from udpResPacket, so this must run in run() right after that packet
		// is received. A null sender name throws below, and that exception ends the calling
		// receive loop.
		String userIp = udpResPacket.getAddress().getHostAddress();

		User user = new User();
		user.setUserName(ipmsgPro.getSenderName());
		user.setIp(userIp);
		user.setHostName(ipmsgPro.getSenderHost());
		user.setPhoneType(ipmsgPro.getPhoneType());

		if (!userIp.equalsIgnoreCase(LanTransferFindExplicitActivity.getLocalIpAddress())
				&& !user.getUserName().equalsIgnoreCase(android.os.Build.MODEL)
				&& !DetectUserRepeat(user)) {
			users.put(userIp, user);
		}
	}

	/**
	 * 添加热点用户过滤自已
	 * 
	 */
	public synchronized void addUserHot(IpMessageProtocol ipmsgPro, String where) {
		// Same checks as addUser, but the sender IP comes from singleUdppacket, so only the
		// unicast listener thread may call this.
		String userIp = singleUdppacket.getAddress().getHostAddress();

		User user = new User();
		user.setUserName(ipmsgPro.getSenderName());
		user.setIp(userIp);
		user.setHostName(ipmsgPro.getSenderHost());
		user.setPhoneType(ipmsgPro.getPhoneType());

		if (!userIp.equalsIgnoreCase(LanTransferFindExplicitActivity.getLocalIpAddress())
				&& !user.getUserName().equalsIgnoreCase(android.os.Build.MODEL)
				&& !DetectUserRepeat(user)) {
			users.put(userIp, user);
		}
	}

}

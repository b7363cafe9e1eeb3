/*
 * Discovers peers on the local Wi-Fi or hotspot, lists them and agrees on a file-transfer session
 * through numbered messages sent by the shared NetThreadHelper. initService starts the helper's
 * socket, listener, online notice, device scan and request responder, plus an HTTP scan server.
 * The INIT_SERVICE preference guards it, so repeated Wi-Fi callbacks start everything once;
 * exitService undoes this and clears the guard. Tapping a peer sends 1004 and waits up to 20 s for
 * a 1005 reply, while an incoming 33 request opens an accept dialog that answers 1005 or 1007, or
 * answers 1006 when busy. The preference flags isBusy and isFindDev carry this state between
 * callbacks.
 */
package com.syrazo.router.lantransfer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fi.iki.elonen.ServerRunner;
import android.fi.iki.elonen.SimpleHttpServlet;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.izy.os.EnvironmentUtils;
import android.izy.preference.PreferencesUtils;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.lantransfer.LanTransferActivity;
import com.syrazo.router.lantransfer.LanTransferInviterFriendsActivity;
import com.syrazo.router.lantransfer.LanTransferRecordActivity;
import com.syrazo.router.lantransfer.hottranslate.WifiApManager;
import com.syrazo.router.lantransfer.net.NetThreadHelper;
import com.syrazo.router.lantransfer.net.User;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferScanDeviceServer;
import com.syrazo.router.lantransfer.util.HorizontalListView;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class LanTransferFindExplicitActivity extends LanTransferFindBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * The single line that sendHotMarkToClient writes to a peer on port DEFAULT_NOTICE_HOTMARK.
     */
    public final static String hotDotMark = "hotdot";
    public static final String INIT_SERVICE = "init_service";
    public static final String WIFI_STATE = "wifi_state";

    public static final int DEFAULT_NOTICE_HOTMARK = 51236;

    public static String hostIp;

    private List<User> childData;
    private HorizontalListView userList;
    private LanTransferFindBaseAdapter adapter;

    private WifiManager wifimanage;
    private WifiInfo wifiInfo;

    /**
     * The last connect request taken from message 33: name at index 0, IP at 1, phone type at 2.
     * The request dialog's buttons read it when clicked.
     */
    private String[] inactiveMsg;

    /**
     * Static, so these outlive this instance. They are filled from inactiveMsg while null, and
     * either dialog button resets ipAdress to null.
     */
    private static String ipAdress = null;
    private static String Hostname = null;

    private String routerSSid;
    private TextView txt_current_network = null;
    private TextView txt_router_name;
    private TextView txt_finddev_tips;

    private ImageView img_wifi = null;
    private Intent mIntent = new Intent();
    private WifiManager mWifiManager = null;
    private User user = null;
    private AlertDialog requestDialog;
    private AlertDialog sureDialog;

    private WifiApManager wifiApManager = null;
    private String hotHostIp = null;
    private RouterInfo routerInfo;

    public static SimpleHttpServlet scanServer;

    private AnimationDrawable scanAnimator;

    private ImageView imgScanAnim;

    private Thread apScan;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_lantransfer_user_search);
        // permitAll lifts every StrictMode check for the calling main thread, so blocking network
        // calls such as the Socket in sendHotMarkToClient are not rejected there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Cleared first so that initService below runs its full start sequence even if an earlier
        // process left the flag true.
        PreferencesUtils.setBoolean(INIT_SERVICE, false);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        findViews();
        childData = new ArrayList<User>();
        wifiApManager = new WifiApManager(this);
        // Services start only when Wi-Fi holds an IP or the hotspot is on; otherwise
        // onWifiConnected starts them later.
        if (isWiFiActive(this) || isWifiApEnabled())
        {
            initService();
        }
    }

    public void sendHotMarkToClient(String Hostname, String Ipaddress)
    {
        Socket socket = null;
        try
        {
            // Blocking connect on port 51236. Any failure is swallowed and leaves socket null, so
            // nothing is sent.
            socket = new Socket(Ipaddress, DEFAULT_NOTICE_HOTMARK);
        } catch (UnknownHostException e)
        {
        } catch (IOException e)
        {
        }
        if (socket != null)
        {
            try
            {
                // The PrintWriter flushes automatically, so println pushes the line out before the
                // stream and socket are closed.
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                out.println(hotDotMark);
                out.close();
                socket.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isWifiApEnabled()
    {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    public static enum WIFI_AP_STATE
    {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    public WIFI_AP_STATE getWifiApState()
    {
        WIFI_AP_STATE state = null;
        try
        {
            // Calls WifiManager's hidden getWifiApState through reflection, since it is not part
            // of the public API.
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(mWifiManager)).intValue();
            // Values of 10 and above are shifted down by 10, so both ranges map by ordinal onto
            // the five constants. For example, 13 becomes 3, which is WIFI_AP_STATE_ENABLED. Any
            // reflection failure, or a result outside 0..4 that overruns the array, yields FAILED.
            if (tmp >= 10)
            {
                tmp = tmp - 10;
            }
            state = WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (
                Exception e
                )
        {
            state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
        return state;
    }

    public String getDHCP()
    {
        WifiManager wifi_service = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        // DhcpInfo.gateway is an int in little-endian byte order, and formatIpAddress renders it
        // as a dotted IPv4 string.
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }

    /**
     * Also runs on every onWifiConnected, where it does nothing until exitService has torn the
     * services down. INIT_SERVICE is set only after every start step has returned.
     */
    public Boolean initService()
    {
        if (PreferencesUtils.getBoolean(INIT_SERVICE, false)) return true;
        netThreadHelper = NetThreadHelper.newInstance(this);
        netThreadHelper.connectSocket();
        netThreadHelper.startListenGerneraMessage();
        netThreadHelper.noticeOnline(1001);
        netThreadHelper.startScanDevices();
        netThreadHelper.responsibleClientRequest();
        startScanserver();
        PreferencesUtils.setBoolean(INIT_SERVICE, true);
        return true;
    }

    public void startScanserver()
    {
        // The flag is reset before the alive check, so a server that is already running is also
        // marked open again.
        LanTransferScanDeviceServer.isClose = false;
        // Only one scan server runs at a time; an alive one is kept as is.
        if (scanServer != null && scanServer.isAlive()) return;
        scanServer = new LanTransferScanDeviceServer();
        ServerRunner.start(scanServer);
    }

    public void stopScanserver()
    {
        // isClose is set only when the hotspot is off. The server is stopped either way, and the
        // helper's request responder is stopped last.
        if (!isWifiApEnabled())
        {
            LanTransferScanDeviceServer.isClose = true;
        }
        if (scanServer != null)
        {
            ServerRunner.stop(scanServer);
        }
        netThreadHelper.stopresponsibleClientRequest();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The adapter is rebuilt on every resume over the same childData list, so peers gathered
        // before the pause show again at once.
        adapter = new LanTransferFindBaseAdapter(this, childData);
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(this);
        // Both negotiation flags are cleared on each resume, so a busy state left from before the
        // screen was hidden no longer blocks taps or incoming requests.
        PreferencesUtils.setBoolean("isBusy", false);
        PreferencesUtils.setBoolean("isFindDev", false);
        PreferencesUtils.setBoolean("isBusy", false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void findViews()
    {
        this.findViewById(R.id.btn_invite_install).setOnClickListener(this);
        this.findViewById(R.id.img_refresh).setOnClickListener(this);
        this.findViewById(R.id.btn_expand_max).setOnClickListener(this);
        txt_current_network = (TextView) findViewById(R.id.txt_current_network);
        txt_finddev_tips = (TextView) findViewById(R.id.txt_finddev_tips);
        txt_router_name = (TextView) findViewById(R.id.txt_router_name);
        userList = (HorizontalListView) findViewById(R.id.userlist);
        imgScanAnim = (ImageView) findViewById(R.id.imgScanAnim);
        // The image's drawable must be an AnimationDrawable, or this cast throws. It is started in
        // onStart and stopped in onStop.
        scanAnimator = (AnimationDrawable) imgScanAnim.getDrawable();
        if (isWifiApEnabled())
        {
            txt_router_name.setText("已启用热点");
            txt_router_name.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        scanAnimator.start();

    }

    @Override
    protected void onStop()
    {
        // Scanning stops and the shared user table is emptied on every stop. Only when no transfer
        // was agreed, because isFindDev is false, is the offline notice sent three times and the
        // helper's work flag turned off.
        netThreadHelper.stopScanDevices();
        NetThreadHelper.users.clear();
        if (!PreferencesUtils.getBoolean("isFindDev", false))
        {
            netThreadHelper.noticeOffline();
            netThreadHelper.noticeOffline();
            netThreadHelper.noticeOffline();
            netThreadHelper.setOnWorkFalse();
        }
        scanAnimator.stop();
        super.onStop();
    }

    public Handler waitHandler = new Handler();

    /**
     * Fires when no reply arrives within 20 s of a request; dismissProgressDialog and onDestroy
     * cancel it.
     */
    public Runnable waitRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            dismissProgressDialog();
            PreferencesUtils.setBoolean("isBusy", false);
            showText("对方未响应您的请求或连接已超时,请重新请求连接!", LanTransferFindExplicitActivity.this);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timeout keeps waitRunnable from showing a dialog after the activity is
        // gone. exitService then stops the services.
        waitHandler.removeCallbacks(waitRunnable);
        exitService();
    }

    public Boolean exitService()
    {
        // Undoes initService and clears INIT_SERVICE, so the next initService, for example after
        // Wi-Fi reconnects, starts everything again.
        stopScanserver();
        netThreadHelper.noticeOffline();
        netThreadHelper.stopScanDevices();
        PreferencesUtils.setBoolean(INIT_SERVICE, false);
        if (apScan != null)
        {
            apScan.interrupt();
            apScan = null;
        }
        return true;
    }

    @Override
    public void processMessage(Message msg)
    {
        switch (msg.what)
        {
            // Codes 3, 1001, 1002 and 1004 only rebuild the visible list from the helper's users.
            case 3:
            case 1001:
            case 1002:
            case 1004:
                Log.i("processMessage", "msg.what:" + msg.what);
                refreshViews();
                break;
            // 请求连接
            case 33:
                // obj is a String[] holding the requester's name at index 0, IP at 1 and phone
                // type at 2. The request dialog reads the shown request later, so a request
                // answered busy leaves it unchanged.
                // When not busy, the dialog is shown and busy is set. Otherwise isBusy is already
                // true, so both inner branches end the same way: 1006 goes back to the requester's
                // IP.
                if (!PreferencesUtils.getBoolean("isBusy", false))
                {
                    inactiveMsg = (String[]) msg.obj;
                    showConnectRequestDialog(inactiveMsg[0] + "请求与您文件传输", this);
                    PreferencesUtils.setBoolean("isBusy", true);
                }
                else
                {
                    if (PreferencesUtils.getBoolean("isFindDev", false))
                    {
                        netThreadHelper.sendToFindDevMessage(1006, ((String[]) msg.obj)[1]);
                    }
                    else
                    {
                        if (PreferencesUtils.getBoolean("isBusy", false))
                        {
                            netThreadHelper.sendToFindDevMessage(1006, ((String[]) msg.obj)[1]);
                        }
                    }
                }
                break;
            // 其他设备返回状态
            case 1005:
                // The peer's reply to our 1004. dismissProgressDialog also cancels the 20 s
                // timeout and sets isBusy to false.
                dismissProgressDialog();
                if ("ok".equals(msg.obj))
                {
                    PreferencesUtils.setBoolean("isBusy", false);
                    // user here is the field set by onItemClick, which is the peer tapped last,
                    // not the local declared in case 1100.
                    PreferencesUtils.setString("receiverHostName", user.getUserName());
                    PreferencesUtils.setString("receiverIp", user.getIp());
                    PreferencesUtils.setString("routerSSid", routerSSid);
                    PreferencesUtils.setBoolean("isFindDev", true);
                    PreferencesUtils.setString("phonetype", user.getPhoneType());
                    // When the peer accepts, the HTTP service starts and the discovery socket
                    // closes. Then mIntent, pointed at LanTransferActivity in onItemClick, is
                    // started.
                    LanHttpService.startService(this);
                    netThreadHelper.disconnectSocket(true);
                    startActivity(mIntent);
                }
                else if ("cancle".equals(msg.obj))
                {
                    showText("对方设备拒绝您的请求 !", this);
                    PreferencesUtils.setBoolean("isBusy", false);
                }
                else if ("busy".equals(msg.obj))
                {
                    // After a busy reply isBusy stays false, as dismissProgressDialog left it, so
                    // the user can tap again.
                    showText("对方设备忙,请稍候连接 !", this);
                }
                break;
            case 1100:
                // A peer found by the scan brings its name and IP in the Bundle. The name fills
                // both userName and hostName; phone type is not set here.
                Bundle bud = msg.getData();
                User user = new User();
                user.setUserName(bud.getString("username"));
                user.setIp(bud.getString("ipaddress"));
                user.setHostName(bud.getString("username"));
                netThreadHelper.adduser(user);
                refreshViews();
                break;
            case 1200:
                // The peer is dropped by its IP, which is the key the helper uses here.
                String userIp = msg.getData().getString("ipaddress");
                netThreadHelper.removekey(userIp);
                refreshViews();
                break;
            case 2005:
                // Clears both flags and so ends any negotiation state.
                PreferencesUtils.setBoolean("isFindDev", false);
                PreferencesUtils.setBoolean("isBusy", false);
                refreshViews();
                break;
        }
    }

    private void refreshViews()
    {
        // childData is emptied and refilled on each call; the loop walks a copy of the helper's
        // map, so later changes to that map don't touch the iteration.
        childData.clear();
        Map<String, User> currentUsers = new HashMap<String, User>();
        currentUsers.putAll(netThreadHelper.getUsers());
        for (Iterator<String> iterator = currentUsers.keySet().iterator(); iterator.hasNext();)
        {
            User user = currentUsers.get(iterator.next());
            // Leaves out this device's own address, checked against both lookups, and any
            // duplicate by User.equals. A null from getLocalIpAddress never matches.
            if (!user.getIp().equals(EnvironmentUtils.getIPAddress(this)) && !user.getIp().equals(getLocalIpAddress()) && !childData.contains(user))
                childData.add(user);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_invite_install:
            // isFindDev is set before leaving, so onStop skips the offline notices and keeps the
            // helper working while the invite screen is open.
            PreferencesUtils.setBoolean("isFindDev", true);
            startActivity(new Intent(this, LanTransferInviterFriendsActivity.class));
            break;
        case R.id.btn_expand_max:
            // This button only closes the screen; the teardown happens in onStop and onDestroy.
            finish();
            break;
        }
    }

    /**
     * wifi连接上
     */
    @Override
    public void onWifiConnected(WifiInfo info)
    {
        super.onWifiConnected(info);
        // WIFI_STATE records connectivity in preferences. initService is guarded, so calling it on
        // every connect starts the services only once.
        PreferencesUtils.setBoolean(WIFI_STATE, true);
        getRouterSsid();
        showWifiSSID(true);
        initService();
    }

    /**
     * wifi没有连接 wifi断开
     */
    @Override
    public void onWifiDisconnected(WifiInfo info)
    {
        super.onWifiDisconnected(info);
        PreferencesUtils.setBoolean(WIFI_STATE, false);
        showWifiSSID(false);
        // Tears down only if initService ran, so a disconnect before any start does nothing.
        if (PreferencesUtils.getBoolean(INIT_SERVICE, false))
        {
            exitService();
        }
    }

    /**
     * wifi网络是否连接
     */
    public boolean isWiFiActive(Context ctx)
    {
        WifiManager mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Wi-Fi counts as active only when it is enabled and holds a non-zero IPv4 address; a null
        // WifiInfo is treated as 0.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        return mWifiManager.isWifiEnabled() && ipAddress != 0;
    }

    public void getRouterSsid()
    {
        routerInfo = getApplicationContext().getRouterInfo();
        if (routerInfo != null)
        {
            // The SSID is shown only when the router reports a connection and a readable config;
            // otherwise the no-network text is shown. Hotspot mode then replaces either text
            // below.
            if (routerInfo.isWifiConnected() && !routerInfo.isReadConfigError())
            {
                routerSSid = routerInfo.getSsid();
                txt_router_name.setText(routerSSid);
                txt_router_name.setTextColor(Color.WHITE);
            }
            else
            {
                txt_router_name.setText("没有网络");
                txt_router_name.setTextColor(Color.WHITE);
            }
        }

        if (isWifiApEnabled())
        {
            txt_router_name.setText("已启用热点");
            txt_router_name.setTextColor(Color.WHITE);
        }
    }

    public void showWifiSSID(Boolean isConnected)
    {
        wifimanage = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifimanage != null && wifimanage.isWifiEnabled())
        {
            // wifiInfo is refreshed only while Wi-Fi is enabled; otherwise it keeps its previous
            // value.
            wifiInfo = wifimanage.getConnectionInfo();
        }
        if (isConnected)
        {
            txt_router_name.setText(getApplicationContext().getRouterInfo().getSsid());
        }
        else
        {
            txt_router_name.setText("没有网络");
        }
        txt_router_name.setTextColor(Color.WHITE);
        // The hotspot text is applied last, so it takes the place of the SSID or no-network text.
        if (isWifiApEnabled())
        {
            txt_router_name.setText("已启用热点");
            txt_router_name.setTextColor(Color.WHITE);
        }
    }

    public void showConnectRequestDialog(String message, final Context context)
    {
        // Built once and reused. The button handlers read inactiveMsg and the static ipAdress when
        // clicked, not when built. They therefore answer the request last shown unless ipAdress is
        // still set from an earlier one.
        if (requestDialog == null)
        {
            if (ipAdress == null)
            {
                ipAdress = inactiveMsg[1];
                Hostname = inactiveMsg[0];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new AlertDialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Accepting stores the requester's name, IP and phone type, replies 1005 to
                    // that IP, announces offline and closes the discovery socket before opening
                    // the record screen.
                    LanHttpService.startService(context);
                    if (ipAdress == null) {
                        ipAdress = inactiveMsg[1];
                        Hostname = inactiveMsg[0];
                    }
                    PreferencesUtils.setString("receiverHostName", Hostname);
                    PreferencesUtils.setString("receiverIp", ipAdress);
                    PreferencesUtils.setBoolean("isFindDev", true);
                    PreferencesUtils.setBoolean("isBusy", false);
                    PreferencesUtils.setString("phonetype", inactiveMsg[2]);
                    netThreadHelper.sendToFindDevMessage(1005, ipAdress);
                    netThreadHelper.noticeOffline();
                    netThreadHelper.disconnectSocket(true);
                    // Cleared so that the next request fills ipAdress from its own inactiveMsg.
                    ipAdress = null;
                    startActivity(new Intent(LanTransferFindExplicitActivity.this, LanTransferRecordActivity.class));
                }
            });
            builder.setNegativeButton("取消", new AlertDialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (ipAdress == null)
                    {
                        ipAdress = inactiveMsg[1];
                        Hostname = inactiveMsg[0];
                    }
                    // 1007 sends the refusal to the requester and frees this device for further
                    // requests.
                    netThreadHelper.sendToFindDevMessage(1007, ipAdress);
                    PreferencesUtils.setBoolean("isBusy", false);
                    ipAdress = null;
                    dialog.dismiss();
                }
            });

            requestDialog = builder.create();
        }
        // the dialog is reused, so show the current requester
        requestDialog.setMessage(message);
        requestDialog.show();
    }

    public void showText(String message, final Context context)
    {
        // A new dialog is built on each call; sureDialog holds only the latest one.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        sureDialog = builder.create();
        sureDialog.show();
    }

    @Override
    public void dismissProgressDialog()
    {
        // Besides closing the progress dialog, this clears isBusy and cancels the 20 s timeout;
        // case 1005 and waitRunnable both rely on that.
        super.dismissProgressDialog();
        PreferencesUtils.setBoolean("isBusy", false);
        if (waitHandler != null)
        {
            if (waitRunnable != null)
            {
                waitHandler.removeCallbacks(waitRunnable);
            }
        }
    }

    /**
     * 获取本机的IPV4地址
     */
    public static String getLocalIpAddress()
    {
        try
        {
            // Returns the first non-loopback IPv4 address found, in interface and address
            // enumeration order. It returns null when there is none or on any exception.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex)
        {
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Kept in the field so that the 1005 reply handler knows which peer was asked.
        user = (User) parent.getItemAtPosition(position);
        // A tap while busy is ignored, so only one outgoing request is pending at a time.
        if (!PreferencesUtils.getBoolean("isBusy", false))
        {
            PreferencesUtils.setBoolean("isBusy", true);
            showProgressDialog("等待好友回复.....", new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling the wait by hand frees the device for another request.
                    PreferencesUtils.setBoolean("isBusy", false);
                    cancelProgressDialog();
                }
            });
            // The timeout is posted before 1004 is sent; a 1005 reply cancels it through
            // dismissProgressDialog.
            waitHandler.postDelayed(waitRunnable, 20000);
            netThreadHelper.sendToFindDevMessage(1004, user.getIp());
            // mIntent is only prepared here; case 1005 starts it when the reply is ok.
            mIntent.setClass(LanTransferFindExplicitActivity.this, LanTransferActivity.class);
        }
    }
}

/*
 * Main screen of the LAN transfer feature: it hosts the tab pages and shows either an add-device
 * panel or the paired device's name, address and icon. Pairing state lives in preferences
 * (isFindDev, receiverIp, receiverHostName, phonetype); initView reads it on every start and
 * disconnectDevice clears it. One receiver handles both a disconnect broadcast and a no-device
 * broadcast from LanHttpService. The HTTP service is started on create and stopped on disconnect,
 * or on destroy when nothing is paired. A user-requested disconnect first messages the peer, while
 * a Wi-Fi loss only tears down the socket.
 */
package com.syrazo.router.lantransfer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.izy.preference.PreferencesUtils;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.lantransfer.activity.LanTransferFindBaseActivity;
import com.syrazo.router.lantransfer.activity.LanTransferFindExplicitActivity;
import com.syrazo.router.lantransfer.net.NetThreadHelper;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferScanDeviceServer;
import com.syrazo.router.lantransfer.service.LanTransferServer;

public class LanTransferActivity extends LanTransferFindBaseActivity implements View.OnClickListener{

	private TextView txt_host_name,txt_connect_state;
	private ImageView img_user_icon;
	RelativeLayout lrel_add_dev,lrel_connect_state;
	private Boolean isFindDev =false;
	
	private static final String TAG = "LanTransferActivity";
	
	private LanTransferTabAdapter tabAdapter;
	private RadioGroup rgs;

	private AlertDialog requestDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and views found here must exist before onStart runs initView, which toggles
        // lrel_add_dev, lrel_connect_state and img_user_icon.
        loadViewLayout();
		
        // Both registrations use the same mBroadcastReceiver, so the single unregisterReceiver
        // call in onDestroy removes both filters.
        registerNoDiviceConnectBroadcast();

        LanHttpService.startService(this);
        //发送标识信息
        netThreadHelper.noticeOffline();
        netThreadHelper.noticeOffline();
        netThreadHelper.noticeOffline();
        netThreadHelper.noticeOffline();
        netThreadHelper.noticeOffline();
        netThreadHelper.noticeOffline();
        netThreadHelper.noticeOffline();

        LanTransferScanDeviceServer.isClose=true;
        
		registerIntentFilter(LanTransferServer.DisconnectBroadCast);
	}
	
	/**
	 * 注册广播 action =IntentAction
	 * @param IntentAction
	 */
	protected void registerIntentFilter(String IntentAction){
		IntentFilter filter = new IntentFilter(IntentAction);
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	protected void registerNoDiviceConnectBroadcast() {
		registerIntentFilter(LanHttpService.ACTION_NO_CONNECT_DIVICE);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A peer-side disconnect broadcast is handled like a user disconnect, so the stored
			// peer is also sent the disconnect message and the offline notice.
			if (action.equalsIgnoreCase(LanTransferServer.DisconnectBroadCast)) {
				disconnectDevice(false);
			} else if(action.equalsIgnoreCase(LanHttpService.ACTION_NO_CONNECT_DIVICE)){
				// The dialog's positive button opens the find-friend screen, so the user can pair
				// from here.
				showRequesTipstDialog("找朋友", "关闭", "提示", "请先点击找朋友, 建立连接  !");
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		
		// Calling initView on every start makes the header reflect any preference changes made
		// while this screen was hidden.
		initView();
	}
	
	protected void loadViewLayout(){
		this.setContentView(R.layout.router_lantransfer_transport);
		
		//设置默认填充Tab content
        rgs=(RadioGroup) findViewById(R.id.grdo_main_tabs_rg);
        tabAdapter=new LanTransferTabAdapter(this,R.id.frm_filep2p_Content,rgs);
        
		lrel_add_dev = (RelativeLayout)findViewById(R.id.lrel_add_dev);
		lrel_connect_state = (RelativeLayout)findViewById(R.id.lrel_connect_state);
		img_user_icon = (ImageView)findViewById(R.id.img_user_icon);
	}

	//不做保存
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
	
	public void initView(){
		// When isFindDev is false, only the add-device panel is shown. When it is true, the
		// paired-device panel is shown with an icon chosen from phonetype.
		isFindDev= PreferencesUtils.getBoolean("isFindDev", false);
		if(!isFindDev){//加入新设备
			lrel_add_dev.setVisibility(View.VISIBLE);
			lrel_connect_state.setVisibility(View.GONE);
		}else{//已加入设备
			PreferencesUtils.getString("receiverHostName", "android");
			String type = PreferencesUtils.getString("phonetype", null);
			// A null type, or any value other than iphone such as android, falls back to the
			// Android icon.
			if(type!=null && type.equalsIgnoreCase("iphone")){
				img_user_icon.setBackgroundResource(R.drawable.router_lantransfer_user_ios);
			}else{
				img_user_icon.setBackgroundResource(R.drawable.router_lantransfer_user_android);
			}
			
			lrel_add_dev.setVisibility(View.GONE);
			lrel_connect_state.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.ibtnBack).setOnClickListener(this);
		findViewById(R.id.txtRecord).setOnClickListener(this);
		findViewById(R.id.btnScanDevice).setOnClickListener(this);
		
		//删除已经连接的设置
		findViewById(R.id.img_user_delete).setOnClickListener(this);
		
		txt_host_name = (TextView)findViewById(R.id.txt_host_name);
		// Both texts can be null when nothing is paired, since disconnectDevice sets receiverIp to
		// null.
		txt_host_name.setText(PreferencesUtils.getString("receiverHostName", null));
		
		txt_connect_state = (TextView)findViewById(R.id.txt_connect_state);
		txt_connect_state.setText(PreferencesUtils.getString("receiverIp", null));
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.ibtnBack:
			finish();
			break;
		case R.id.txtRecord:
			intent = new Intent(this, LanTransferRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.btnScanDevice://找朋友
				intent = new Intent(this,LanTransferFindExplicitActivity.class);
				startActivity(intent);
			break;
		case R.id.img_user_delete:
			showIsDisconnecDevDialog("是否断开设备连接 ?");
			break;
		}
	}
	
	// 捕捉回退事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On tab index 3, the cast fragment's own onKeyDown result is returned and super is not
		// called, so that tab decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK && tabAdapter.getCurrentTab()==3) {
				LanTransferFragment currentFragment = (LanTransferFragment)tabAdapter.getFileFragment();
				return currentFragment.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	public AlertDialog showIsDisconnecDevDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		// The dialog is not cancelable, so the user has to choose either confirm or cancel.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						disconnectDevice(false);
					}
				});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.show();
	}
	
	private void disconnectDevice(boolean isWifiClose){
		
		
		Log.i(TAG, "receiverIp:"+PreferencesUtils.getString("receiverIp", NetThreadHelper.multicastGroup()));
		
		// On Wi-Fi loss nothing is sent to the peer; the socket, service and stored pairing are
		// still cleared below.
		if(!isWifiClose){//断开
			// Each send has its own try block, so a failure in either send still lets the socket,
			// service and preferences be cleared.
			try{
			// When no receiverIp is stored, the address falls back to the multicast group, so
			// message 2005 then goes to the group.
			netThreadHelper.sendToFindDevMessage(2005,
					PreferencesUtils.getString("receiverIp", NetThreadHelper.multicastGroup()));
			}catch(Exception e){
				
			}
			try {
				netThreadHelper.noticeOffline();
			} catch (Exception e) {
			}
		}
		netThreadHelper.disconnectSocket(isWifiClose);
		
		LanHttpService.stopService(this);
		
		// Clearing receiverIp and isFindDev before initView switches the header back to the
		// add-device panel.
		PreferencesUtils.setString("receiverIp", null);
		PreferencesUtils.setBoolean("isFindDev", false);
		initView();	
	}
	
    @Override
    public void onWifiDisconnected(WifiInfo old_ap) {
    	super.onWifiDisconnected(old_ap);
    	//Wifi 断开
    	disconnectDevice(true);
    }
    
    @Override
	public void processMessage(Message msg) {
    	// 2005 is the same code disconnectDevice sends to the peer. Receiving it marks this side
    	// unpaired and refreshes the header.
    	switch (msg.what) {
		case 2005:
			//为true表示发现设备
			PreferencesUtils.setBoolean("isFindDev",false);
			initView();
		break;
		default:
			break;
		}
	}
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	
    	//断开连接
    	netThreadHelper.disconnectSocket(true);
    	
    	// While a device is still paired, LanHttpService keeps running after this screen is
    	// destroyed; otherwise the service is stopped.
    	boolean isfindDevice = PreferencesUtils.getBoolean("isFindDev", false);
    	if(!isfindDevice){//非连接设备,退出服务
	    	LanHttpService.stopService(this);
	    	Log.i("Service", "onStop LanTransfer...");
    	}
    	//注销广播
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
    }
    
    /**
	 * @Description : 显示提示对话框
	 * @param okStr
	 * @param noStr
	 * @param title
	 * @param msg
	 */
	public void showRequesTipstDialog(String okStr, String noStr, String title, String msg) {
		// The dialog is built only once and then reused, so titles and texts passed after the
		// first call are ignored.
		if(requestDialog==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(okStr,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(LanTransferActivity.this,LanTransferFindExplicitActivity.class));
				}
			});
			builder.setNegativeButton(noStr,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			requestDialog = builder.create();
		}
		requestDialog.show();
	}
}

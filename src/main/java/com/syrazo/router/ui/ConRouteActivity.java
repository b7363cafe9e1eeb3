/*
 * Finds nearby routers whose BSSID carries a fixed prefix and joins the one the user picks. A tip
 * dialog opens first; confirming it shows the list dialog and starts two background loops that
 * poll the volatile flags scanflag and conflag. The scan loop posts the routers it finds to
 * WifiScanHandler, and the connect loop joins the chosen network and posts the outcome to
 * WifiConHandler, which asks for a new scan either way. Tapping a secured network opens the
 * password dialog, whose confirm sets conflag; tapping an open one sets it directly. stopthreadTag
 * ends both loops on stop, and onRestart builds fresh threads.
 */
package com.syrazo.router.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.adapter.WifiScanAdapter;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.engine.WifiAdmin;
import com.syrazo.router.ui.file.utils.CAlertDialog;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ConRouteActivity extends RouterActivity
{

	private WifiAdmin wifiadmin;
	private WifiScanAdapter wifiAdapter;
	private ListView lv_con_router_wifi_list;
	private Dialog conroutertipDialog;
	private Dialog conrouterloginDialog;
	private Dialog conrouterlistDialog;
	private TextView tv_con_router_login_tip;

	/**
	 * Security type of the last tapped network; the connect loop passes it on, and message 1 uses
	 * it to decide whether to show the failure tip.
	 */
	private int type;
	private ScanResult scanresult;
	private Thread scanthread;
	private Thread conthread;
	private Thread wifiscanthead;
	private Thread wificonthead;
	private Handler wifiscanhandler;
	private Handler wificonhandler;
	private List<WifiConfiguration> mWifiConfiguration;
	/**
	 * mWifiList is replaced by each scan on the scan thread, while tempmWifiList changes only
	 * through message 4 on the UI thread and is what the item click indexes.
	 */
	private List<ScanResult> mWifiList = new ArrayList<ScanResult>();
	private List<ScanResult> tempmWifiList = new ArrayList<ScanResult>();
	private ScanResult mScanResult;
	/**
	 * Setting either flag asks its loop for one pass, and the loop clears it when the pass ends;
	 * onPause, onStop and onDestroy clear both so no pass starts while the screen is away.
	 */
	private volatile boolean scanflag = false;// 扫描
	private volatile boolean conflag = false;// 连接
	private TextView lv_con_router_wifi_listno;

	private boolean showpassword = false;
	private TextView tv_con_router_login_name;
	private EditText et_con_router_login_password;
	private ImageButton ib_con_router_login_eye;

	private int selectIndex;

	// 结束线程
	private volatile boolean stopthreadTag = false;
	protected CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		wifiadmin = new WifiAdmin(this);

		init();

		// The adapter holds tempmWifiList, which message 4 refills on the UI thread with the routers
		// the scan loop found.
		wifiAdapter = new WifiScanAdapter(ConRouteActivity.this, wifiadmin, tempmWifiList);
		lv_con_router_wifi_list.setAdapter(wifiAdapter);

		wifiscanhandler = new WifiScanHandler();

		wificonhandler = new WifiConHandler();

		initThread();

		conroutertipDialog.show();

	}

	protected void init()
	{

		LayoutInflater flater = LayoutInflater.from(this);

		View view = flater.inflate(R.layout.con_router_login_dialog, null);
		tv_con_router_login_name = (TextView) view.findViewById(R.id.tv_con_router_login_name);
		tv_con_router_login_tip = (TextView) view.findViewById(R.id.tv_con_router_login_tip);
		et_con_router_login_password = (EditText) view.findViewById(R.id.et_con_router_login_password);
		ib_con_router_login_eye = (ImageButton) view.findViewById(R.id.ib_con_router_login_eye);
		et_con_router_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		ib_con_router_login_eye.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The password starts masked, and each tap switches between masked and plain text,
				// with showpassword tracking which is shown.
				if (showpassword)
				{
					showpassword = false;
					et_con_router_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else
				{
					showpassword = true;
					et_con_router_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		CAlertDialog.Builder builder = new CAlertDialog.Builder(ConRouteActivity.this).setTitle("wifi连接");
		builder.setView(view);
		builder.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Only raises the flag; the connect loop reads the password field and does the
				// join off the UI thread.
				conflag = true;

			}
		});
		builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{

				// Cancelling a password entry returns to the list and refreshes it.
				refreshScan();
				conrouterloginDialog.dismiss();
				conrouterlistDialog.show();

			}
		});
		conrouterloginDialog = builder.create();

		View view2 = flater.inflate(R.layout.con_router_list_dialog, null);
		lv_con_router_wifi_list = (ListView) view2.findViewById(R.id.lv_con_router_wifi_list);
		lv_con_router_wifi_listno = (TextView) view2.findViewById(R.id.lv_con_router_wifi_listno);
		lv_con_router_wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{

				selectIndex = position;
				scanresult = tempmWifiList.get(position);
				// 得出当前连接的wifi的加密类型
				type = wifiadmin.getSecurity(scanresult);
				// Open networks skip the password dialog and start connecting at once; for others
				// the dialog gets the SSID and an empty password before its confirm raises
				// conflag.
				if (type == WifiAdmin.SECURITY_NONE)
				{
					conflag = true;
				}
				else
				{
					conrouterloginDialog.show();
					tv_con_router_login_name.setText(scanresult.SSID);
					et_con_router_login_password.setText("");
					conrouterloginDialog.setTitle(scanresult.SSID);
				}

			}
		});
		CAlertDialog.Builder builder2 = new CAlertDialog.Builder(ConRouteActivity.this).setTitle("wifi热点");
		builder2.setView(view2);
		builder2.setPositiveButton(getText(R.string.btn_refresh), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				refreshScan();

			}
		});
		builder2.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Cleared before leaving so neither loop begins another pass; the threads end once
				// onStop sets stopthreadTag.
				scanflag = false;
				conflag = false;
				finish();
				gotoMain();
			}
		});
		conrouterlistDialog = builder2.create();

		conroutertipDialog = ViewEffect.showConRouterTipDialog(ConRouteActivity.this, R.string.title_conrouter_tip,
				new OnPositiveClickListener()
				{

					@Override
					public void onPositiveClick(DialogInterface dialog)
					{
						// The first confirm of the tip starts the threads built in onCreate; after
						// a restart onRestart starts new ones unless this tip is still showing.
						dialog.dismiss();
						conrouterlistDialog.show();
						scanflag = true;
						scanthread.start();
						conthread.start();
					}

					@Override
					public void onCancel(DialogInterface dialog)
					{
						super.onCancel(dialog);
						scanflag = false;
						conflag = false;
						finish();
						gotoMain();
					}

				});

	}

	private void gotoMain()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	// 触发刷新
	private void refreshScan()
	{
		scanflag = true;
	}

	protected void showProgressDialog()
	{
		// The progress dialog is built once and reused; both handlers show it on message 3 and
		// close it when their pass reports.
		if (!this.isFinishing() && progressDialog == null)
		{
			progressDialog = ViewEffect.createQueryTipDialog(this, "正在刷新中.....", null);
		}
		progressDialog.show();
	}

	protected void closeProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	class WifiConHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes from WifiConTask: 3 when a join begins, 4 when Connect returned true, 1 when
			// it returned false; both results close the progress dialog and request a rescan.
			switch (msg.what)
			{

			case 1:
				// For an open network the password dialog never opened, so no failure tip is set.
				if (type != WifiAdmin.SECURITY_NONE)
				{
					tv_con_router_login_tip.setVisibility(View.VISIBLE);
					tv_con_router_login_tip.setText("连接失败!");
				}
				closeProgressDialog();
				refreshScan();
				break;
			case 3:
				showProgressDialog();
				break;
			case 4:
				// 连接成功
				if (conrouterloginDialog != null)
				{
					tv_con_router_login_tip.setVisibility(View.GONE);
					conrouterloginDialog.dismiss();
				}
				closeProgressDialog();
				refreshScan();
				break;

			}
		}
	}

	class WifiScanHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes from WifiScanTask: 3 when a scan begins, 4 with that scan's filtered list in
			// msg.obj.
			if (msg.what == 3)
			{
				showProgressDialog();
			}
			if (msg.what == 4)
			{
				// The list is refilled in place so the adapter keeps the same object; an empty
				// result shows the no-routers text instead.
				tempmWifiList.clear();
				tempmWifiList.addAll((List<ScanResult>) msg.obj);
				wifiAdapter.notifyDataSetChanged();
				if (tempmWifiList.size() > 0)
				{
					lv_con_router_wifi_listno.setVisibility(View.GONE);
				}
				else
				{
					lv_con_router_wifi_listno.setVisibility(View.VISIBLE);
				}
				closeProgressDialog();
			}
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStop ended the loops: new ones start here, or on the tip's confirm while it still shows.
		stopthreadTag = false;
		// A Thread can be started only once, and onStop dropped both, so initThread has to build
		// new ones before they can run again.
		initThread();
		if (!conroutertipDialog.isShowing())
		{
			scanthread.start();
			conthread.start();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		scanflag = false;
		conflag = false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The loops leave their while on their next check of stopthreadTag; nulling the fields
		// lets initThread build replacements.
		stopthreadTag = true;
		scanflag = false;
		conflag = false;
		scanthread = null;
		conthread = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopthreadTag = true;
		scanflag = false;
		conflag = false;
		scanthread = null;
		conthread = null;
	}

	class WifiScanTask implements Runnable
	{
		private Context context;
		private Handler handler;

		public WifiScanTask(Context activity, Handler handler)
		{
			super();
			this.context = activity;
			this.handler = handler;
		}

		public void run()
		{
			while (!stopthreadTag)
			{
				if (scanflag)
				{
					Message m1 = new Message();
					m1.what = 3;
					handler.sendMessage(m1);

					// Each pass hands the handler a new list, so the UI thread never reads one
					// that a later scan is still filling.
					List<ScanResult> found = new ArrayList<ScanResult>();
					mWifiList = wifiadmin.startScan();
					// 刷新
					String mac = "3c:40:4f";
					// contains matches the prefix anywhere in the BSSID, not only at its start.
					for (int i = 0; i < mWifiList.size(); i++)
					{
						mScanResult = mWifiList.get(i);
						// 检查mac地址是否包含mac，但mac只有前三位
						if (mScanResult.BSSID.contains(mac))
						{
							found.add(mScanResult);
						}
					}
					Message m = new Message();
					m.what = 4;
					m.obj = found;
					handler.sendMessage(m);
					scanflag = false;
				}
			}

		}

	}

	class WifiConTask implements Runnable
	{
		private Context context;
		private Handler handler;

		public WifiConTask(Context activity, Handler handler)
		{
			super();
			this.context = activity;
			this.handler = handler;
		}

		public void run()
		{
			while (!stopthreadTag)
			{
				if (conflag)
				{
					Message m1 = new Message();
					m1.what = 3;
					handler.sendMessage(m1);

					// The SSID and password are read when the pass begins, so they come from the
					// last tapped item and the dialog text at that moment.
					String SSID = scanresult.SSID;
					String Password = et_con_router_login_password.getText().toString();
					boolean flag = wifiadmin.Connect(SSID, Password, type);
					if (flag)
					{
						Message m = new Message();
						m.what = 4;
						handler.sendMessage(m);
					}
					else
					{
						Message m = new Message();
						m.what = 1;
						handler.sendMessage(m);
					}
					conflag = false;
				}
			}

		}

	}

	public void initThread()
	{
		// A thread is created only when its field is null, so a second call before onStop keeps
		// the unstarted threads.
		if (scanthread == null)
		{
			scanthread = new Thread(new WifiScanTask(ConRouteActivity.this, wifiscanhandler));
		}
		if (conthread == null)
		{
			conthread = new Thread(new WifiConTask(ConRouteActivity.this, wificonhandler));
		}
	}
}

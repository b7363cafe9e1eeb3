/*
 * Hosts the app's four tab fragments and, on start-up, warns when Wi-Fi is not connected, applies
 * the saved push on/off choice, binds to the update service and may open the gesture unlock
 * screen. onCreate runs loadViewLayout before processLogic, so the layout, tabs and service
 * binding are set up even when processLogic finishes at once on a "close" mark. The bound service
 * reports back through the back callback, which compares the server version with this package's
 * versionName and offers a download dialog. The binding is dropped in onPause, and a second back
 * press within two seconds sends a network message and closes the activity.
 */
package com.syrazo.router.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.izy.preference.PreferencesUtils;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.syrazo.router.R;
import com.syrazo.router.adapter.MainTabAdapter;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.ui.phone.settings.upgrade.AppVersion;
import com.syrazo.router.lantransfer.net.NetThreadHelper;
import com.syrazo.router.service.RefreshAppService;
import com.syrazo.router.service.checkupdate.DownLoadApp;
import com.syrazo.router.service.checkupdate.RefreshApp;
import com.syrazo.router.util.WifiInformationUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 主Activity
 */
public class MainActivity extends RouterActivity {
	/**
	 * The adapter receives this list in the order the four fragments are added in loadViewLayout.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;

	private RefreshAppService appService;
	/**
	 * True only while the bindService call in loadViewLayout has succeeded and has not been
	 * undone, so onPause calls unbindService at most once per bind.
	 */
	private boolean isBind = false;
	/**
	 * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
	 * press always shows the toast.
	 */
	private long mkeyTime;
	
	/**
	 * On connect, the binder gets the update callback and setIsShow(false), unlike the about
	 * screen which passes true, and a version check starts at once, so this screen checks
	 * automatically.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			appService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((RefreshAppService.MyBinder) service).setRefreshAppCallBack(back);
			((RefreshAppService.MyBinder) service).setIsShow(false);
			appService = ((RefreshAppService.MyBinder) service).getRefreshAppService();
			appService.refresh();
		}
	};
	/**
	 * callBack is left empty, so a failed check says nothing on this screen.
	 */
	private RefreshApp.RefreshAppCallBack back = new RefreshApp.RefreshAppCallBack() {

		@Override
		public void callBack(String result) {
		}
		
		@Override
		public void downLoad(final AppVersion ver) throws NumberFormatException,
				Exception {
			final DownLoadApp app = new DownLoadApp();
			app.apkUrl = ver.Link;
			// The dialog shows only when the server version differs from the installed one and
			// either it is not the version last declined or update_next is true; for example,
			// installed 1.0, server 1.2, and 1.2 declined with the box unchecked shows nothing,
			// while a later server 1.3 shows the dialog again.
			String lastVersion = PreferencesUtils.getString("app_version", "");
			final boolean isNextRemind = PreferencesUtils.getBoolean("update_next",true);
			final String appVersion = getVersionName();
			if (!appVersion.equals(ver.Version)) {
				if(!lastVersion.equals(ver.Version) || isNextRemind) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					
					final View upView = LayoutInflater.from(MainActivity.this).inflate(R.layout.update_item, null);
					final CheckBox nextCB = (CheckBox)upView.findViewById(R.id.upt_checkbox);
					TextView uptContent = (TextView)upView.findViewById(R.id.upt_content);
					uptContent.setText("有新版本为" + ver.Version
							+ ",是否更新？\r\n" + ver.VersionDescription);
					builder.setView(upView);
					
					builder.setTitle("更新提示");
					builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							app.showDownloadDialog(MainActivity.this);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancel stores the declined version and the checkbox state; these two
							// keys drive the condition above on the next check.
							PreferencesUtils.setString("app_version", ver.Version);
							PreferencesUtils.setBoolean("update_next", nextCB.isChecked());
						}
					});
					// The dialog is kept on the DownLoadApp instance as well as shown.
					app.noticeDialog = builder.create();
					app.noticeDialog.show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadViewLayout();
		processLogic();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	protected void loadViewLayout() {
			setContentView(R.layout.router_main);
			fragments.add(new HomePageFragment());
			fragments.add(new HuiYuanDiFragment());
			fragments.add(new PYHuiFragment());
			fragments.add(new MoreFragment());
			rgs = (RadioGroup) findViewById(R.id.grdo_main_tabs_rg);
			
			//如果没连上无线无路由显示提示
			if (!WifiInformationUtils.isWifiConnect(this)) {
					// showDialog only builds and shows a dialog, so set-up below goes on while it
					// is on screen.
					showDialog(this);
			}
			// Same take_off key the about screen toggles; the default true means push is resumed
			// when nothing has been saved.
			boolean isOn = PreferencesUtils.getBoolean("take_off", true);
			
			// init runs on every creation, ahead of the resume or stop call.
			JPushInterface.init(getApplicationContext()); //初始化推送
			
			if(isOn) {
				JPushInterface.resumePush(getApplicationContext());
			}else {
				JPushInterface.stopPush(getApplicationContext());
			}
			
			MainTabAdapter tabAdapter = new MainTabAdapter(this, fragments, R.id.frmContent, rgs);
			tabAdapter.setOnRgsExtraCheckedChangedListener(new MainTabAdapter.OnRgsExtraCheckedChangedListener() {
						@Override
						public void OnRgsExtraCheckedChanged(
								RadioGroup radioGroup, int checkedId, int index) {
							System.out.println("Extra---- " + index + " checked!!! ");
						}
			});
			// Binding happens only here while onPause unbinds, so returning to this activity
			// without it being recreated does not bind again or start another check.
			Intent intents = new Intent(MainActivity.this, RefreshAppService.class);
			isBind = bindService(intents, connection, BIND_AUTO_CREATE);
	}

	/**
	 * 功能 | 业务逻辑
	 */
	protected void processLogic() {
		// A "close" extra, ignoring surrounding spaces, finishes the activity straight away; any
		// other value, or no extra, goes on to the gesture check.
		String temp = getIntent().getStringExtra("mark");
		if (temp != null && temp.trim().equals("close")) {
			finish();
		} else {
			SharedPreferences sp = getSharedPreferences("pisentong", MODE_PRIVATE);
			// The unlock screen opens only when the stored flag is exactly "1"; a missing flag
			// reads as "0".
			if (sp.getString("gestureFlag", "0").equals("1")) {
				Intent lockappintent = new Intent(this, SetGestUnlockActivity.class);
				lockappintent.putExtra("packname", "MainActivity");
				startActivity(lockappintent);
			}
		}
	}
	
	/**
	 * 没连上无线无路由显示提示
	 * @param context
	 */
	public void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("检测到您还未连接到艾克米路由，连接后有更多精彩，现在去设置?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivityForResult(intent, 0);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isBind) {
			unbindService(connection);
			isBind = false;
		}
	}
	
	/**
	 * 获取当前版本号信息.
	 */
	private String getVersionName() {
		// The placeholder is returned when the package lookup throws; the update callback compares
		// this string with the server version.
		String version = "未知";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception ignored) {
		}
		return version;
	}
	
	/**
	 * 监听按键事件，两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with mkeyTime 0, a press at 10000 ms shows the toast and stores 10000; a
			// press at 11500 ms exits, but one at 12500 ms shows the toast again.
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			} else {
				// Before finishing, a message with code 2005 is sent on a new thread to the saved
				// receiverIp, or to the multicast group when none is saved, and isFindDev is reset
				// to false.
				final NetThreadHelper helper = NetThreadHelper.newInstance(MainActivity.this);
				final String receiverIp = PreferencesUtils.getString("receiverIp", NetThreadHelper.multicastGroup());
				new Thread() { public void run() { helper.sendToFindDevMessage(2005, receiverIp); } }.start();
				PreferencesUtils.setBoolean("isFindDev", false);
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		// finishApplication runs before the superclass teardown.
		finishApplication();
		super.onDestroy();
	}
}

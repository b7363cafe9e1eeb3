/*
 * Shows the app version, a push on/off toggle, links to web pages and share, install and help
 * entries, and lets the user check for an update on demand. The push toggle keeps turnOn and the
 * take_off preference in step and stops or resumes push to match. The activity binds to the update
 * service in onCreate and keeps the binding until onDestroy; the connection hands the service the
 * back callback, and onCheckUpdateClick starts a check and shows a waiting dialog only once
 * appService is set. The callback closes that dialog and then shows a failure toast, an update
 * offer or an up-to-date notice.
 */
package com.syrazo.router.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.izy.preference.PreferencesUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.phone.settings.upgrade.AppVersion;
import com.syrazo.router.lantransfer.LanTransferInviterFriendsActivity;
import com.syrazo.router.service.RefreshAppService;
import com.syrazo.router.service.checkupdate.DownLoadApp;
import com.syrazo.router.service.checkupdate.RefreshApp;
import com.syrazo.router.ui.file.utils.KeyUtils;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.widget.CustomProgressDialog;

import java.io.File;
import java.util.List;

/**
 * 更多的实现类动作
 * 
 */
public class MoreAboutActivity extends RouterActivity implements View.OnClickListener {
	static final String TAG = "SetAboutActivity";
	private ImageView imgPush;
	private RouterApplication myApp;
	/**
	 * Mirrors the take_off preference; the toggle flips this field first and then saves it.
	 */
	private boolean turnOn;
	/** 加载对话框 **/
	private ProgressDialog mProgressDialog;
	private RefreshAppService appService;
	private boolean isBind = false;
	/**
	 * Created on the first check and reused afterwards; both callback methods dismiss it and rely
	 * on onCheckUpdateClick having created it.
	 */
	private CustomProgressDialog queryprogressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_tab_more_about);

		TextView txtCurrentVersion = (TextView) findViewById(R.id.txt_CurrentVersion);
		// Both labels use the same lookup, so if it fails both show the placeholder text.
		txtCurrentVersion.setText(String.format("当前版本%s", getVersionName()));
		imgPush = (ImageView) findViewById(R.id.tbtn_push);

		TextView txtVersion = (TextView) findViewById(R.id.txtFileName);
		txtVersion.setText("Acme Router " + getVersionName());

		// All four icons are handled by onClick, which picks the target by view id.
		findViewById(R.id.txt_moreAboutIcon1).setOnClickListener(this);
		findViewById(R.id.txt_moreAboutIcon2).setOnClickListener(this);
		findViewById(R.id.txt_moreAboutIcon3).setOnClickListener(this);
		findViewById(R.id.txt_moreAboutIcon4).setOnClickListener(this);

		myApp = this.getApplicationContext();
		this.turnOn = PreferencesUtils.getBoolean("take_off", true);
		// The toggle image starts from the saved choice, on by default.
		if (this.turnOn) {
			imgPush.setBackgroundResource(R.drawable.btn_toggle_on);
		} else {
			imgPush.setBackgroundResource(R.drawable.btn_toggle_off);
		}
		imgPush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (turnOn) {
					turnOn = false;
					PreferencesUtils.setBoolean("take_off", turnOn);
					imgPush.setBackgroundResource(R.drawable.btn_toggle_off);
					JPushInterface.stopPush(getApplicationContext());
				} else {
					turnOn = true;
					PreferencesUtils.setBoolean("take_off", turnOn);
					imgPush.setBackgroundResource(R.drawable.btn_toggle_on);
					JPushInterface.resumePush(getApplicationContext());
				}
			}
		});
		// Unlike the main screen, this binding is kept across pauses and released in onDestroy.
		Intent intent = new Intent(this, RefreshAppService.class);
		isBind = bindService(intent, connection, BIND_AUTO_CREATE);
	}

	/**
	 * 获取当前版本号信息.
	 */
	private String getVersionName() {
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
	 * 功能介绍
	 */
	public void onFunIntroductionClick(View v) {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
	}

	/**
	 * 系统通知
	 */
	public void onSystemNotificationClick(View v) {
	}

	/**
	 * 检测更新栏目
	 */
	public void onCheckUpdateClick(View v) {
		// Clicks before the service connects do nothing: no check starts and no dialog shows.
		if (appService != null) {
			appService.refresh();
			if (queryprogressDialog == null) {
				queryprogressDialog = ViewEffect.createQueryTipDialog(this, "正在加载中.....", null);
			}
			queryprogressDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 安装栏目
	 */
	public void onInstallClick(View v) {
		Intent intent = new Intent(this, LanTransferInviterFriendsActivity.class);
		startActivity(intent);
	}

	/**
	 * 帮助中心栏目
	 */
	public void onHelpCenterClick(View v) {
		Intent intent = new Intent(this, MoreHelpActivity.class);
		startActivity(intent);
	}

	/**
	 * 朋友分享栏目
	 */
	public void onFriendShareClick(View v) {
		share(this);
	}

	public void chooseShare(String type) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		// 检查是否有可用的应用程序
		List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(share, 0);
		// found stays false unless a resolved activity matches type, which leads to the
		// not-installed toast.
		boolean found = false;
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// 包名或类名中含有目标应用标识时选用该应用
				if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
					// For this package id the component is also set to a fixed activity, so the
					// share opens that screen directly.
					if (type.equals("com.tencent.mm")) {
						ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
						share.setComponent(componentName);
					}
					// The image is attached only when the path is non-blank and the file exists;
					// otherwise only the subject and text are sent.
					if (myApp.getQR_CodePath() != null && !myApp.getQR_CodePath().trim().equals("")) {
						File f = new File(myApp.getQR_CodePath());
						if (f.exists()) {
							share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + myApp.getQR_CodePath()));
						}
					}
					share.putExtra(Intent.EXTRA_SUBJECT, "acme");
					share.putExtra(Intent.EXTRA_TEXT, "【全新路由器App体验】 下载了#Acme Router#，拥有云分享、云音乐、云视频及即拍即传等特色功能，要了解更多实用功能，请@艾克米科技 。下载地址 ：http://download.acme.example/Mobile/Home/CloudIndex");
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 限定分享的目标应用包名
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found) {
				ViewEffect.showToast(this, "你没有安装此应用程序");
				return;
			}
			// 通过startActivity 启动intent进行分享
			// The share target reads the QR image through its file:// address.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			// The empty VmPolicy set just before is process-wide and stays in force after this
			// share, not only for this call.
			startActivity(share);
		}
	}

	public void share(Context context) {
		// Item positions 0, 1 and 2 map to the three package ids in the switch below, so
		// reordering the items needs the same change there.
		String[] items = new String[] { "腾讯微博", "微信好友", "新浪微博" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					chooseShare("com.tencent.wblog");
					break;
				case 1:
					chooseShare("com.tencent.mm");
					break;
				case 2:
					chooseShare("com.sina.weibo");
					break;
				default:
					break;
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * backOnclick(返回事件)
	 */
	public void backOnclick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		// Unbinds only if the bindService call in onCreate returned true.
		if (isBind) {
			unbindService(connection);
		}
	}

	private ServiceConnection connection = new ServiceConnection() {
		// Passes true to setIsShow and does not start a check; checks here start only from
		// onCheckUpdateClick.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((RefreshAppService.MyBinder) service).setRefreshAppCallBack(back);
			((RefreshAppService.MyBinder) service).setIsShow(true);
			appService = ((RefreshAppService.MyBinder) service).getRefreshAppService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			appService = null;
		}
	};

	private RefreshApp.RefreshAppCallBack back = new RefreshApp.RefreshAppCallBack() {

		@Override
		public void callBack(String result) {
			// Failure path: closes the waiting dialog and tells the user to check the network.
			queryprogressDialog.dismiss();
			ViewEffect.showToast(MoreAboutActivity.this, "请检查网络连接");
		}
		
		@Override
		public void downLoad(AppVersion ver) throws NumberFormatException,
				Exception {
			queryprogressDialog.dismiss();
			final DownLoadApp app = new DownLoadApp();
			app.apkUrl = ver.Link;
			String version = getVersionName();
			// Versions are compared only for equality, so any differing string, higher or lower,
			// offers the download, and equal strings show the up-to-date notice.
			if (!ver.Version.equals(version)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreAboutActivity.this);
				builder.setTitle("更新提示");
				builder.setMessage("有新版本为" + ver.Version
						+ ",是否更新？\r\n" + ver.VersionDescription);
				builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						app.showDownloadDialog(MoreAboutActivity.this);
					}
				});
				// Cancel here saves nothing and ignores the main screen's remind settings, so the
				// next check asks again.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				app.noticeDialog = builder.create();
				app.noticeDialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreAboutActivity.this);
				builder.setTitle("更新提示");
				builder.setMessage("当前已是最新版本");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Both branches keep the dialog on the DownLoadApp instance.
				app.noticeDialog = builder.create();
				app.noticeDialog.show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The intent is built up front for the web-page cases; the fourth icon starts a different
		// activity and returns early.
		Intent intent = new Intent(this, NetWorkActivity.class);
		switch (v.getId()) {
		case R.id.txt_moreAboutIcon1:
			// Each web case passes the page address, run through HostSetting.url, plus a title
			// under net_title.
			intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, HostSetting.url("http://www.acme.example/"));
			intent.putExtra("net_title", "官网");
			break;
		case R.id.txt_moreAboutIcon2:
			intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, HostSetting.url("http://download.acme.example/Mobile/Help/HelpDetail/30"));		
			intent.putExtra("net_title", "服务条款");
			break;
		case R.id.txt_moreAboutIcon3:
			intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, HostSetting.url("http://social.acme.example/u/1000000000"));
			intent.putExtra("net_title", "微博");
			break;
		case R.id.txt_moreAboutIcon4:
			Intent intentWebChat = new Intent(this, LanTransferInviterFriendsActivity.class);
			// Opens the invite screen with the isTwoDimesoCode extra set to true instead of a web
			// page.
			intentWebChat.putExtra("isTwoDimesoCode", true);
			startActivity(intentWebChat);
			return;
		// An unknown id still starts NetWorkActivity, with no extras.
		default:
			break;
		}
		startActivity(intent);
	}
}

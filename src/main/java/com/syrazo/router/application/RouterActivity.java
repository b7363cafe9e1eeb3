/*
 * Base screen for the app. It fills the shared title bar, closes on the back button and reaches
 * every open screen through the application. While started, it listens to Wi-Fi state changes and
 * calls the overridable hooks onWifiConnected and onWifiDisconnected. It also owns at most one
 * progress dialog, which is replaced on each show.
 */
package com.syrazo.router.application;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.syrazo.router.R;

/**
 * Base of the app's screens: the shared title bar (a TextView txtTitle, a backButton whose
 * android:onClick is backOnclick) and the application object.
 */
public class RouterActivity extends FragmentActivity {

	protected static final String TAG = "RouterActivity";

	@Override
	public RouterApplication getApplicationContext() {
		// Throws ClassCastException unless the application object is a RouterApplication.
		return (RouterApplication) super.getApplicationContext();
	}

	public void setTitle(String title) {
		super.setTitle(title);
		// Screens without a txtTitle view keep only the window title.
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
	}

	public void backOnclick(View view) {
		finish();
	}

	/** Closes every screen of the app. */
	public void finishApplication() {
		getApplicationContext().finishAllActivities();
	}

	private android.app.ProgressDialog progressDialog;
	private Boolean wifiConnected; // null until the first report
	/**
	 * The last connection info, passed to onWifiDisconnected as the link that was lost.
	 */
	private android.net.wifi.WifiInfo wifiInfo;

	/**
	 * While the screen is started, Wi-Fi changes reach onWifiConnected and onWifiDisconnected:
	 * the first report (the sticky broadcast) tells a connected link, later ones each change.
	 */
	private final android.content.BroadcastReceiver wifiReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			android.net.NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
			boolean connected = info != null && info.isConnected();
			// Only changes are reported: a connected broadcast while already connected, or a
			// disconnected one before any connection, calls no hook. The state survives onStop, so
			// after a restart the sticky broadcast calls a hook only if the state changed in the
			// meantime.
			if (connected && !Boolean.TRUE.equals(wifiConnected)) {
				wifiInfo = ((android.net.wifi.WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo();
				wifiConnected = true;
				onWifiConnected(wifiInfo);
			} else if (!connected && Boolean.TRUE.equals(wifiConnected)) {
				wifiConnected = false;
				onWifiDisconnected(wifiInfo);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop keeps the calls paired; an unregister
		// without a matching register would throw.
		registerReceiver(wifiReceiver, new android.content.IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	@Override
	protected void onStop() {
		unregisterReceiver(wifiReceiver);
		super.onStop();
	}

	public void onWifiConnected(android.net.wifi.WifiInfo info) {
	}

	public void onWifiDisconnected(android.net.wifi.WifiInfo info) {
	}

	public void showProgressDialog(String message, android.content.DialogInterface.OnCancelListener cancelListener) {
		// Any previous dialog is closed first, so only one is ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new android.app.ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			// Unlike dismiss, cancel also runs the cancel listener that was given to
			// showProgressDialog.
			progressDialog.cancel();
			progressDialog = null;
		}
	}
}

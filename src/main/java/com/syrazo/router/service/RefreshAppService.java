/*
 * A client binds, sets a callback and the isShow flag through MyBinder, gets the service from the
 * binder and calls refresh, which runs one RefreshApp check. A version that is found always goes
 * to the callback's downLoad. A failure reaches callBack only when isShow was true at the moment
 * refresh was called.
 */
package com.syrazo.router.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.syrazo.router.ui.phone.settings.upgrade.AppVersion;
import com.syrazo.router.service.checkupdate.RefreshApp;

/**
 * Bound service behind the update check. MainActivity binds it for the silent check on start
 * (isShow false: a failed check tells nothing); MoreAboutActivity binds it for the check the user
 * asks for (isShow true: a failed check reaches callBack).
 */
public class RefreshAppService extends Service {

	private RefreshApp.RefreshAppCallBack callBack;
	private boolean isShow;
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public void setRefreshAppCallBack(RefreshApp.RefreshAppCallBack back) {
			callBack = back;
		}

		public void setIsShow(boolean show) {
			isShow = show;
		}

		public RefreshAppService getRefreshAppService() {
			return RefreshAppService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void refresh() {
		// Both values are copied when refresh starts, so a setter call made during the check does
		// not change where its answer goes.
		final RefreshApp.RefreshAppCallBack back = callBack;
		final boolean show = isShow;
		// With no callback set, no check is started at all.
		if (back == null) {
			return;
		}
		new RefreshApp().check(new RefreshApp.RefreshAppCallBack() {
			@Override
			public void callBack(String result) {
				if (show) {
					back.callBack(result);
				}
			}

			@Override
			public void downLoad(AppVersion ver) throws NumberFormatException, Exception {
				back.downLoad(ver);
			}
		});
	}
}

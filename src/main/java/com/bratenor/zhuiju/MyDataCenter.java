/*
 * Holds app-wide state as a lazily created singleton: the Application, a logged-in flag and a
 * static token string. Call initData first with a non-null Application, because getApplication and
 * the DLNA request helpers read it. initApp then sets the device address from CloudRouter, starts
 * a token request that TokenCallback completes, and marks the user logged in.
 */
package com.bratenor.zhuiju;

import android.app.Activity;
import android.app.Application;

import com.lidroid.xutils.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.Constants;
import com.syrazo.router.application.CloudRouter;

/**
 * 全局数据单例:保存 Application、登录状态和 token
 */
@SuppressWarnings("ucd")
public class MyDataCenter {
	/**
	 * Set to true by initApp as soon as the token request starts, without waiting for it to
	 * succeed.
	 */
	private boolean logined = false; // 用户登陆信息
	/**
	 * Static, so TokenCallback, OnlineTokenListener and any other class share this one value.
	 */
	public static String token;
	private Application application;

	public final static MyDataCenter getInstance() {
		return SingletonHolder.instance;
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}
	
	public static Application getApplication(){
		return getInstance().application;
	}


	/**
	 * Fails fast on null, because a missing Application would only surface later inside request
	 * code that reads getApplication().
	 */
	public void initData(Application application) {
		if (application == null) {
			throw new RuntimeException("Application cannot be null");
		}
		this.application = application;

		//xutils 请求线程池大小
		HttpUtils http = new HttpUtils();
		// Sets xUtils' request thread pool to 20 threads.
		http.configRequestThreadPoolSize(20);
		//友盟-
		MobclickAgent.openActivityDurationTrack(false);
	}

	public void initApp(final Activity context) {

		Constants.curDeviceAddress = CloudRouter.getRouterURL();
		// The result arrives later, through TokenCallback, which stores SpUtils.getToken() into
		// token.
		new TokenUtils(context, new TokenCallback(this)).getToken();

		getInstance().setLogined(true);
	}

	/**
	 * The nested holder class is only loaded on the first getInstance call, which is when the
	 * instance gets created.
	 */
	private static final class SingletonHolder {
		private static final MyDataCenter instance = new MyDataCenter();
	}
}

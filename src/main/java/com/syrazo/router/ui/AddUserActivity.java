/*
 * Walks the user through a web sign-in and stores the account that results as the active one.
 * onCreate fills the time and device markers of a request-token URL, getHttp posts it, and the
 * trimmed reply becomes the token in mUrl, which login opens in the WebView. The WebViewClient
 * catches the redirect carrying ResponseToken and hands it to getUserInfo, whose reply addUser
 * merges into the "app_user" preference before the screen closes. An empty reply or a page error
 * goes through timeout to the error layout, and refreshData retries from the token step while mUrl
 * is still null.
 */
package com.syrazo.router.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.izy.preference.PreferencesUtils;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.http.HttpManager;
import com.syrazo.router.http.HttpPostRequest;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.util.JsonHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddUserActivity extends RouterActivity
{

	private WebView webLogin;
	private ProgressBar mProgressBar;
	private RelativeLayout mErrorLayout;
	private Button mBtnRefresh;
	private Handler mHandler;
	/**
	 * Set by timeout and cleared by refreshData; while it is set, onPageFinished leaves the error
	 * layout showing instead of revealing the WebView.
	 */
	private boolean isTimeout;
	private String mUrl = null;
	private static final int LOAD_TIMEOUT = 10000;
	/**
	 * onCreate replaces the [2], [3] and [4] markers once; connection resends this filled copy
	 * when no token has arrived yet.
	 */
	private String url = "https://login.vendor.example/api/Token/EncryptRequestToken?appKey=YOUR_APP_KEY&appSecret=YOUR_APP_SECRET&returnUrl=AnayAuthenticate&timeStamp=[2]&expiresTime=[3]&seed&machineId=[4]";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_activity);
		webLogin = (WebView) findViewById(R.id.webLogin);
		mProgressBar = (ProgressBar) findViewById(R.id.proWait);
		mErrorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
		mBtnRefresh = (Button) findViewById(R.id.btnRefresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refreshData();
			}
		});
		mHandler = new Handler();
		
		// [2] gets the current local time and [3] the same moment one year later, both as
		// yyyy-MM-dd HH:mm:ss.
		url = url.replace("[2]",getDate(true));
		url = url.replace("[3]", getDate(false));
		// A null device id, as after the SecurityException path, is sent as the literal UnKonw.
		if(getDeviceID()!=null){
			url = url.replace("[4]", getDeviceID());
		}else{
			url = url.replace("[4]", "UnKonw");
		}
		getHttp(url);
		
		
	}

	@Override
	public void onStop()
	{
		mHandler.removeCallbacks(timeoutTask);
		super.onStop();
	}

	// 首先获取url

	private void getHttp(String url)
	{
		HttpPostRequest request = new HttpPostRequest(this);
		request.setDialogHide();
		// The filled timestamps hold a space between date and time, so spaces are encoded as %20
		// before sending.
		request.execute(HostSetting.url(url.replace(" ", "%20")), new HttpManager.OnHttpCallBack()
		{

			@Override
			public void getHttpResult(String result)
			{
				if (result != null && !result.trim().equals(""))
				{
					// Keeps the reply without its first two and last two characters as the request
					// token; a ten-character reply keeps characters 2 to 7. Fewer than four
					// characters make substring throw.
					String s = result.substring(2, result.length() - 2);
					mUrl = HostSetting.url("https://login.vendor.example/oauth/OpenAuthenticate?appkey=YOUR_APP_KEY&requestToken=") + s;
					connection();
				}
				else
				{
					timeout();
				}
			}
		});
	}

	// 获取用户信息
	private void getUserInfo(String url)
	{
		HttpPostRequest request = new HttpPostRequest(this);
		request.setDialogHide();
		request.execute(url, new HttpManager.OnHttpCallBack()
		{

			@Override
			public void getHttpResult(String result)
			{
				if (result != null && !result.trim().equals(""))
				{
					// The reply becomes a map whose Account entry addUser reads; the saved account
					// list is read as a JSON string, or null if none was saved.
					LinkedHashMap<String, String> map = JsonHelper.getObjMap(result);
					String data = PreferencesUtils.getString("app_user", null);
					addUser(data, map);
				}
				else
				{
					timeout();
				}
			}
		});
	}

	/**
	 * Posted by onPageStarted with the LOAD_TIMEOUT delay of 10000 ms and removed by loadSuccess,
	 * timeout and onStop.
	 */
	Runnable timeoutTask = new Runnable()
	{

		@Override
		public void run()
		{

		}
	};

	private WebViewClient client = new WebViewClient()
	{

		// Returning true for every navigation keeps the WebView from loading on its own; URLs
		// without ResponseToken are loaded again in the same view.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.contains("ResponseToken"))
			{
				if(url!=null && url.contains("ResponseToken")){
					String str = url;
					// Everything from ResponseToken to the end is appended to the decrypt request;
					// for ...?x=1&ResponseToken=abc the appended part is ResponseToken=abc.
					int indexof = str.indexOf("ResponseToken");
					if(indexof>=0){
						String userLogin = str.substring(indexof);
						String temp = HostSetting.url("https://login.vendor.example/api/Token/DecryptResponseToken?")+userLogin;
						getUserInfo(temp);
					}
				}
			}else{
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			timeout();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			if (!isTimeout)
			{
				loadSuccess();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			mHandler.postDelayed(timeoutTask, LOAD_TIMEOUT);
		}
	};

	// 登陆网页
	private void login(String url)
	{
		webLogin.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		webLogin.getSettings().setJavaScriptEnabled(true);
		webLogin.loadUrl(url);

		// The client is attached only after loadUrl has started, and the override, timeout and
		// success callbacks all come from it.
		webLogin.setWebViewClient(client);
	}

	private void connection()
	{
		// mUrl stays null until a token reply arrives, so a refresh before then repeats the token
		// request instead of loading the page.
		if (mUrl == null)
		{
			getHttp(this.url);
		}
		else
		{
			login(mUrl);
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshData()
	{
		isTimeout = false;
		webLogin.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);
		connection();
	}

	private void timeout()
	{
		mHandler.removeCallbacks(timeoutTask);
		webLogin.stopLoading();
		webLogin.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		isTimeout = true;
	}

	private void loadSuccess()
	{
		mHandler.removeCallbacks(timeoutTask);
		mProgressBar.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.GONE);
		webLogin.setVisibility(View.VISIBLE);
	}

	public void backOnclick(View view)
	{
		finish();
	}
	
	private String getDeviceID(){
	    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	    try {
	        return tm.getDeviceId();
	    } catch (SecurityException e) {
	        // Android 10 and later keep the device id from ordinary apps.
	        return null;
	    }
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		clearCookies(this);
		// Each pause wipes the WebView sign-in state: cookies, every entry listed in the cache
		// directory and then the directory, then the two WebView databases.
		File file = getCacheDir();
		if (file != null && file.exists() && file.isDirectory()) {
		    for (File item : file.listFiles()) {
		        item.delete();
		    }
		    file.delete();
		}
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}
	
	
	private String getDate(boolean isStart){
		String reTime = "";
		if(isStart){
			Date date = new Date();
		    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    reTime = format.format(date);
		}else{
			Date date = new Date();
	        // The expiry moves the year forward by one and keeps month, day and time.
	        date.setYear(date.getYear() + 1);
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        reTime = format.format(date);
		}
	    return reTime;
	}
	
	
	/**
     * 将账号保存到本地
     * @param data
     * @param map
     */
    private void addUser(String data,Map<String, String> map){
    	// Every saved entry whose trimmed name differs from the new Account is kept with use 0,
    	// entries with the same name are dropped, and the new account is appended with use 1.
    	// Saved a(use 1), b(use 0) with Account b gives a(use 0), b(use 1), so the signed-in
    	// account is last and the only one marked 1.
    	JSONArray array = null;
    	JSONArray newArray = null;
    	if(data!=null){
    		newArray = new JSONArray();
	    	array = JSON.parseArray(data);
	    	for (int i = 0; i <array.size(); i++)
	        {
	            JSONObject obj = array.getJSONObject(i);
	            String name = obj.getString("name");
	            if(!name.trim().equals(map.get("Account").trim()))
	            {
	                obj.put("name", name);
	                obj.put("use","0");
	                newArray.add(obj);
	            }
	        }
    	}else{
    		 // With nothing saved, the list holds only the new account.
    		 newArray = new JSONArray();
    		 
    	}
        JSONObject obj = new JSONObject();
        obj.put("name", map.get("Account"));
        obj.put("use", "1");
        newArray.add(obj);
        PreferencesUtils.setString("app_user", newArray.toString());
        ViewEffect.showToast(this, "用户登录成功");
        finish();
    }
    
    
    //清除cookie
    public static void clearCookies( Context context) 
    {
    	
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        
    }

}

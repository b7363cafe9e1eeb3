package com.bratenor.zhuiju.activity.global.token;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.SpUtils;

import org.json.JSONObject;

/**
 * Fetches a catalogue token for this phone from the token service beside the catalogue servlet and
 * keeps it for SpUtils.getToken.
 */
public class TokenUtils {
	static final String TAG = TokenUtils.class.getSimpleName();
	/** Result code of a catalogue reply whose token is unknown or expired. */
	public static final String TOKEN_ERROR = "2S0010";
	private static final String TOKEN_URL = "http://203.0.113.10:8080//vfs/servlet/TokenServlet";

	private final Activity activity;
	private final DefaultTokenResult result;

	public TokenUtils(Activity activity, DefaultTokenResult result) {
		this.activity = activity;
		this.result = result;
	}

	public static boolean isTokenError(String resultcode) {
		return TOKEN_ERROR.equals(resultcode);
	}

	public void getToken() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deviceid", Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.configRequestRetryCount(0);
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, Constants.catalogueUrl(TOKEN_URL), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String token = null;
						try {
							JSONObject json = new JSONObject(info.result);
							if (OptCode.RESULET_OK.equals(json.optString("resultcode"))) {
								token = json.getString("token");
							}
						} catch (Exception e) {
							Log.d(TAG, "token reply: " + e);
						}
						if (token == null) {
							result.onGetTokenFail();
						} else {
							SpUtils.setToken(token);
							result.onGetTokenSuccess();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "token request failed: " + msg);
						result.onGetTokenFail();
					}
				});
	}
}

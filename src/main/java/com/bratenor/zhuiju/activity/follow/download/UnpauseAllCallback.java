/*
 * Turns the server's reply to a resume-all request into one message on the owning DownloadUtils
 * handler: MSG_UNPAUSE_ALL_SUCC only when status.errorcode is "OK", otherwise
 * MSG_UNPAUSE_ALL_FAIL.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 向服务器发出全部继续请求的回调
 */
final class UnpauseAllCallback extends RequestCallBack<String>
{
	/**
	 * Supplies the handler that receives the result message.
	 */
	final DownloadUtils  owner;

	UnpauseAllCallback(DownloadUtils util)
	{
		super();
		owner = util;
	}

	@Override
	public final void onFailure(HttpException error, String msg)
	{
		Log.d(DownloadUtils.TAG, "onFailure:" + msg);
		owner.handler.sendEmptyMessage(DownloadUtils.MSG_UNPAUSE_ALL_FAIL);
	}

	@Override
	public final void onSuccess(ResponseInfo<String> responseInfo)
	{
		try
		{
			String res = responseInfo.result;
			Log.d(DownloadUtils.TAG, "pushRemoveVideos onSuccess:" + res);
			JSONObject js = new JSONObject(res);
			// A missing "status" object makes this throw a NullPointerException, which the catch
			// below reports as failure.
			String errorc = js.optJSONObject("status").optString("errorcode");
			if ("OK".equals(errorc))
			{
				Message temMsg = owner.handler.obtainMessage();
				temMsg.what = DownloadUtils.MSG_UNPAUSE_ALL_SUCC;
				owner.handler.sendMessage(temMsg);
			}else
			{
				owner.handler.sendEmptyMessage(DownloadUtils.MSG_UNPAUSE_ALL_FAIL);		
			}
		}catch(Exception e)
		{
			// Malformed JSON also ends here, so the handler always gets exactly one message.
			e.printStackTrace();
			owner.handler.sendEmptyMessage(DownloadUtils.MSG_UNPAUSE_ALL_FAIL);
		}
	}
}

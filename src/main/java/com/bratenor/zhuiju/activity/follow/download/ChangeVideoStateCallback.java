/*
 * Receives the reply to an HTTP request sent with xUtils and reports the result to the handler of
 * the owning DownloadUtils. A failed request, a status errorcode other than OK, or a body that
 * cannot be parsed each send MSG_PAUSE_UNPAUSE_FAIL. A status errorcode of OK, compared without
 * regard to case, sends MSG_PAUSE_UNPAUSE_SUCC with the video given at construction.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;

import org.json.JSONObject;

final class ChangeVideoStateCallback extends RequestCallBack<String>
{
	final DownloadUtils  owner;
	final private DownloadVideoBean video;	

	ChangeVideoStateCallback(DownloadUtils util, DownloadVideoBean video)
	{
		super();
		owner = util;
		this.video = video;
	}
	
	@Override
	public final void onFailure(HttpException error, String msg)
	{
		Log.d(DownloadUtils.TAG, "pushChangeVideoState onFailure:" + msg);
		owner.handler.sendEmptyMessage(DownloadUtils.MSG_PAUSE_UNPAUSE_FAIL);
	}

	@Override
	public final void onSuccess(ResponseInfo<String> responseInfo)
	{
		try
		{
			String res = responseInfo.result;
			Log.d(DownloadUtils.TAG, "pushChangeVideoState onSuccess:\n" + res); 
			JSONObject js = new JSONObject(res); 
			// If the body has no status object, optJSONObject returns null and the chained call
			// throws; the catch below turns that into a failure message.
			String errorc = js.optJSONObject("status").optString("errorcode");	
			if ("OK".equalsIgnoreCase(errorc))
			{
				Message temMsg = owner.handler.obtainMessage();
				temMsg.what = DownloadUtils.MSG_PAUSE_UNPAUSE_SUCC;
				temMsg.obj = video;
				owner.handler.sendMessage(temMsg);
			}else
			{
				owner.handler.sendEmptyMessage(DownloadUtils.MSG_PAUSE_UNPAUSE_FAIL);		
			}							
		}catch(Exception e)
		{
			e.printStackTrace();
			owner.handler.sendEmptyMessage(DownloadUtils.MSG_PAUSE_UNPAUSE_FAIL);
		}
	}
}

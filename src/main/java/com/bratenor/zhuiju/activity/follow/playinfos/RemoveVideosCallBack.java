/*
 * Turns the response of a delete-videos request into a message for LocalFragment's handler. The
 * response body is parsed as JSON and its status.errorcode is read: "OK" posts
 * MSG_REMOVE_VIDEOS_SUCC carrying the chosen videos, and anything else posts
 * MSG_REMOVE_VIDEOS_FAIL. Network errors, bad JSON and a missing status all end as failures, so
 * the handler always gets exactly one message.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;

import java.util.List;

import org.json.JSONObject;

/**删除视频请求的联网返回信息*/
final class RemoveVideosCallBack extends RequestCallBack<String>
{
	/**Fragment声明*/
	final LocalFragment fragment;
	/**待删除的视频列表*/
	private final List<VideoBean> videos;
	
	/**删除视频请求的联网回调*/
	RemoveVideosCallBack(final LocalFragment fragment, final List<VideoBean> chosenVideos)
	{
		super();
		this.fragment = fragment;
		this.videos = chosenVideos;
	}
	
	@Override
	public final void onFailure(HttpException e, String s)
	{
		Log.d(LocalFragment.TAG, "onFailure:" + s);
		// A network failure posts only the code, so the handler shows the failure toast.
		fragment.handler.sendEmptyMessage(LocalFragment.MSG_REMOVE_VIDEOS_FAIL);
	}
	
	@Override
	public final void onSuccess(ResponseInfo<String> response)
	{
		try
		{
			String data = response.result;
			Log.d(LocalFragment.TAG, "pushRemoveVideos onSuccess:" + data);
			JSONObject json = new JSONObject(data);
			// If status is missing, optJSONObject returns null and the next line throws, which the
			// catch below turns into a failure message.
			JSONObject status = json.optJSONObject("status");
			String errorCode = status.optString("errorcode");
			if ("OK".equals(errorCode))
			{
				Message msg = fragment.handler.obtainMessage();
				msg.what = LocalFragment.MSG_REMOVE_VIDEOS_SUCC;
				// The list passed to the constructor rides in obj, so the handler removes exactly
				// those videos.
				msg.obj = videos;
				fragment.handler.sendMessage(msg);
			}
			else
			{
				fragment.handler.sendEmptyMessage(LocalFragment.MSG_REMOVE_VIDEOS_FAIL);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fragment.handler.sendEmptyMessage(LocalFragment.MSG_REMOVE_VIDEOS_FAIL);
		}
	}
}

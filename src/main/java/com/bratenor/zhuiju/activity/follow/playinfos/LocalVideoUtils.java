/*
 * Starts the asynchronous pull of a play's local video list from the current device. The request
 * is a GET to curDeviceAddress plus the list path with a playid query and DLAN auth parameters.
 * The result reaches the caller's Handler as MSG_PULL_VIDEOS_SUCC or MSG_PULL_VIDEOS_FAIL through
 * LocalVideoListCallBack.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.dlna.DLANUtil;

public class LocalVideoUtils {
	/**发起拉取视频列表消息返回成功消息*/
	public static final int MSG_PULL_VIDEOS_SUCC = -100;
	/**发起拉取视频列表消息返回失败消息*/
	public static final int MSG_PULL_VIDEOS_FAIL = -101;
	/**拉取本地视频列表消息*/
	public static final String MSG_VIDEO_LIST = "/index.php/video/video/video_list";
	static final String TAG = LocalVideoUtils.class.getSimpleName();
	/**拉取视频列表信息*/
	public static void pullVideos(Handler handler,PlayBean play) {
		Log.i(TAG, "本地视频列表信息" + Constants.curDeviceAddress+MSG_VIDEO_LIST+"?playid="+ play.getPlayid());
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The play id is sent as a string query parameter, for example playid=42.
		params.addQueryStringParameter("playid", ""+play.getPlayid());
		// Auth parameters are added after playid, on the same params object the request sends.
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		String url = Constants.curDeviceAddress + MSG_VIDEO_LIST;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,new LocalVideoListCallBack(handler));
	}
}

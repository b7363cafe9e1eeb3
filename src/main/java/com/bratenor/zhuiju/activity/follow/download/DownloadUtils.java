/*
 * Sends the download-related HTTP requests to the device at Constants.curDeviceAddress: list all
 * downloads, poll the active task, remove tasks, pause or resume one task, and pause or resume
 * all. Each request carries the DLAN auth parameters and hands its response to its own callback.
 * That callback reports back only by posting one of the MSG_ codes below to the shared Handler,
 * where DownloadHandler acts on it. Success codes are positive and each failure code is the
 * negative of its success code; 0, 100 and 200 are internal triggers.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.Arrays;
import java.util.List;

public class DownloadUtils {
	// 拉取全部下载信息，返回全部的下载列表
	public static final int MSG_PULL_ALL_DOWNLOAD_STATUS_SUCC = 1;
	public static final int MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL = -1;
	public static final int MSG_TO_PULL_ALL_DOWNLOAD_STATUS = 0;

	// 轮询详情进度
	public static final int MSG_PULL_ACTIVE_TASK_STATUS_SUCC = 2;
	public static final int MSG_PULL_ACTIVE_TASK_STATUS_FAIL = -2;
	public static final int MSG_DELAY_GET_PROGRESS = 200;

	public static final int MSG_DATA_EMPTY = 100;

	// 删除任务列表
	public static final int MSG_REMOVE_VIDEOS_SUCC = 3;
	public static final int MSG_REMOVE_VIDEOS_FAIL = -3;

	public static final int MSG_PAUSE_ALL_SUCC = 4;// 暂停全部成功
	public static final int MSG_PAUSE_ALL_FAIL = -4;// 暂停全部失败
	public static final int MSG_UNPAUSE_ALL_SUCC = 5;// 取消暂停全部成功
	public static final int MSG_UNPAUSE_ALL_FAIL = -5;// 取消暂停全部失败

	public static final int MSG_PAUSE_UNPAUSE_SUCC = 6;
	public static final int MSG_PAUSE_UNPAUSE_FAIL = -6;

	private Context context;

	HttpUtils httpUtils;
	Handler handler;

	/**
	 * One HttpUtils instance serves every request, with 5000 ms connect and socket timeouts and
	 * one retry. The two pull methods reset the cache expiry before sending; push methods use
	 * whatever expiry was set last.
	 */
	public DownloadUtils(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.configRequestRetryCount(1);
		httpUtils.configSoTimeout(5000);
		httpUtils.configTimeout(5000);
	}

	/** 入口获取 */
	private static final String ALL_DOWNLOAD_STATUS_PATH = "/index.php/video/video/all_download_status";

	/* 拉取全部下载信息 */
	public void pullDownloadInfos() {
		// 清理缓存
		HttpUtils.sHttpCache.clear();
		// 只缓存1秒
		httpUtils.configCurrentHttpCacheExpiry(1000);
		// The reply goes to PullDownloadInfosCallback, which posts the parsed list as
		// MSG_PULL_ALL_DOWNLOAD_STATUS_SUCC, or posts MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL.
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + ALL_DOWNLOAD_STATUS_PATH, params, new PullDownloadInfosCallback(this));
	}

	private static final String ACTIVE_TASK_STATUS_PATH = "/index.php/video/video/active_task_status";

	/**
	 * Called once per poll tick. Clearing the static cache and using a 100 ms expiry sends each
	 * tick to the device instead of reusing an earlier reply. The result code schedules the next
	 * tick.
	 */
	public void pullProgress() {
		httpUtils.configCurrentHttpCacheExpiry(100);
		HttpUtils.sHttpCache.clear();

		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + ACTIVE_TASK_STATUS_PATH, params, new PullProgressCallback(this));
	}

	private static final String DOWNLOAD_REMOVE_PATH = "/index.php/video/video/download_remove";

	/**
	 * Sends the (playid, videoid) pairs of the given beans as one "videos" query parameter. The
	 * same list object goes to RemoveVideosCallback, so on success the handler removes exactly
	 * these beans. An empty list is sent as [].
	 */
	public void pushRemoveVideos(List<DownloadVideoBean> videos) {
		long[][] videosArr = new long[videos.size()][2];
		for (int i = 0; i < videos.size(); i++) {
			DownloadVideoBean bean = videos.get(i);
			videosArr[i] = new long[] { bean.getPlayid(), bean.getVideoid() };
		}

		String param_videos = buildVideosParam(videosArr);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("videos", param_videos);
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		Log.d(TAG, "pushRemoveVideos url:\n" + Constants.curDeviceAddress + DOWNLOAD_REMOVE_PATH + "?videos=" + param_videos);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + DOWNLOAD_REMOVE_PATH, params, new RemoveVideosCallback(this, videos));
	}

	private static final String DOWNLOAD_PAUSE_PATH = "/index.php/video/video/download_pause";

	private static final String DOWNLOAD_UNPAUSE_PATH = "/index.php/video/video/download_unpause";

	protected static final String TAG = DownloadUtils.class.getSimpleName();
	private static final String DOWNLOAD_PAUSE_ALL_PATH = "/index.php/video/video/download_pause_all";

	public void pushPauseAll() {
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + DOWNLOAD_PAUSE_ALL_PATH, params, new PauseAllCallback(this));
	}

	private static final String DOWNLOAD_UNPAUSE_ALL_PATH = "/index.php/video/video/download_unpause_all";

	/**
	 * 全部继续
	 */
	public void pushUnPauseAll() {
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + DOWNLOAD_UNPAUSE_ALL_PATH, params, new UnpauseAllCallback(this));
	}

	/**
	 * Builds a bracketed list of pairs with no spaces. For example, {{12,345},{12,346}} gives
	 * [[12,345],[12,346]]: Arrays.toString yields "[12, 345]", the pairs are joined with commas,
	 * and then every space is removed.
	 */
	private static String buildVideosParam(long[][] videosArr) {
		String param_videos = "[";
		for (int i = 0; i < videosArr.length; i++) {
			param_videos += Arrays.toString(videosArr[i]);
			if (i < videosArr.length - 1) {
				param_videos += ",";
			}
		}
		param_videos += "]";
		param_videos=param_videos.replace(" ", "");
		return param_videos;
	}

	/**
	 * @param bean
	 *            改变当前video的状态
	 */
	public void pushChangeVideoState(DownloadVideoBean bean) {
		long[][] videosArr = new long[1][2];
		videosArr[0] = new long[] { bean.getPlayid(), bean.getVideoid() };

		String param_videos = buildVideosParam(videosArr);

		// The action depends on the local state only. "active" sends pause; any other state, such
		// as paused or waiting, sends unpause.
		boolean isActive = "active".equals(bean.getState());
		String url = "";
		if (isActive) {// 当前是active 点了就变成暂停
			url = DOWNLOAD_PAUSE_PATH;
		} else {
			url = DOWNLOAD_UNPAUSE_PATH;
		}
		Log.d(TAG, "pushChangeVideoState  url:" + url + ";videos:" + param_videos);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("videos", param_videos);
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		// This is the only request sent as POST; the videos value still goes as a query-string
		// parameter.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.curDeviceAddress + url, params, new ChangeVideoStateCallback(this, bean));
	}

}

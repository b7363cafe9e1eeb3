/*
 * Completes the token refresh started by OnlineVideoListCallBack. Both outcomes copy the stored
 * token from SpUtils into MyDataCenter.token. Success then reloads the online list, and failure
 * shows a toast and sends code 1 to the fragment's handler.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.util.Log;

import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;

final class RetryTokenResult extends DefaultTokenResult {
	final OnlineVideoListCallBack parent;

	RetryTokenResult(OnlineVideoListCallBack onlineVideoListCallBack) {
		this.parent = onlineVideoListCallBack;
	}

	@Override
	public void onGetTokenSuccess() {
		MyDataCenter.token = SpUtils.getToken();
		Log.d(PlayVideosFragment.TAG, "获取token成功:" + MyDataCenter.token);
		// The reload goes through parent.fragment, the fragment held by the callback that started
		// the refresh.
		parent.fragment.loadOnlineVideos();

	}

	@Override
	public void onGetTokenFail() {
		MyDataCenter.token = SpUtils.getToken();
		Log.d(PlayVideosFragment.TAG, "获取token失败:" + MyDataCenter.token);
		ToastUtil.showLongToastText("获取token失败");
		// 1: loading the online video list failed
		parent.fragment.handler
				.sendEmptyMessage(1);

	}

}

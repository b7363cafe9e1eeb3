/*
 * Completes the token request started by FollowFragment's online button. On success it saves the
 * token and opens the online play categories; on failure it warns that the box may lack internet
 * access.
 */
package com.bratenor.zhuiju.activity.follow;

import android.content.Intent;
import android.util.Log;

import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.online.PlaysClassifyActivity;
import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.customview.CustomDialog;

final class OnlineTokenListener extends DefaultTokenResult {
	final FollowFragment fragment;

	OnlineTokenListener(FollowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onGetTokenSuccess() {
		try {
			// Dismisses the "请稍等" dialog that onClick showed before the request.
			fragment.loadingDialog.dismiss();
			Log.d(FollowFragment.TAG, "onGetTokenSuccess");
			MyDataCenter.token = SpUtils.getToken();
			Intent intent = new Intent(fragment.getActivity(),
					PlaysClassifyActivity.class);
			ActivityUtil.startActivity(fragment.getActivity(), intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(FollowFragment.TAG, "点击在线视频出错?");
			ToastUtil.showLongToastText("请重试");
		}
	}

	@Override
	public final void onGetTokenFail() {
		fragment.loadingDialog.dismiss();
		String warnText = fragment.getResources().getString(
				R.string.dlan_tips);
		CustomDialog.Builder builder = new CustomDialog.Builder(fragment
				.getActivity());
		builder.setTitle("提示").setMessage("无法进入在线视频，看看你的盒子是否接入互联网")
				.setNegativeButton("确定", null).setPositiveButton("", null);
		builder.show();
		builder.setPositiveButtonVisible(false);
		Log.d(FollowFragment.TAG, "onGetTokenFail");
		// The token is re-read from SpUtils even on failure, so any stored value stays in use.
		MyDataCenter.token = SpUtils.getToken();
	}
}

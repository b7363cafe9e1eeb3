/*
 * Runs when the user confirms the delete dialog opened by ItemLongClickListener, and sends the
 * play_remove request for one play. SubscribeCallback receives the outcome along with the fragment
 * and the bean.
 */
package com.bratenor.zhuiju.activity.follow;

import android.content.DialogInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.dlna.DLANUtil;

final class DeleteConfirmListener implements DialogInterface.OnClickListener{
	final ItemLongClickListener outer;
	private final PlayBean bean;
	DeleteConfirmListener(ItemLongClickListener outer,PlayBean bean) {
		this.outer = outer;
		this.bean = bean;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
			// Reaches the fragment through the long-click listener, so the loading dialog and
			// callback act on the same fragment.
			FollowFragment fragment = outer.fragment;
			fragment.loadingDialog.setMessage("删除中");
			fragment.loadingDialog.show();
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			// The server identifies the play by playid, e.g. a bean with playid 42 sends
			// playid=42.
			params.addQueryStringParameter("playid",String.valueOf(bean.getPlayid()));
			// Adds the DLNA auth parameters taken from the Application that MyDataCenter holds.
			DLANUtil.addDLANAuth(MyDataCenter.getApplication(),	params);
			// Builds the URL from Constants.curDeviceAddress, which initApp sets before any list
			// is shown.
			http.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress
					+ "/index.php/video/video/play_remove", params,
					new SubscribeCallback(fragment,bean));
	}
	
}

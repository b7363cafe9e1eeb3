/*
 * Applies play-list load and delete outcomes to a FollowFragment, switching on the MSG_ codes that
 * the fragment defines. Each case writes straight into the fragment's package-private fields: the
 * plays list, adapter, list views, scroll flag and loading dialog.
 */
package com.bratenor.zhuiju.activity.follow;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.ArrayList;

final class FollowHandler extends Handler{
	final FollowFragment fragment;
	FollowHandler(FollowFragment fragment){
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		Log.d(FollowFragment.TAG, "msg:" + msg.what);
		PlayBean play;
		switch (msg.what) {
		case FollowFragment.MSG_LOAD_OK: // 列表加载成功
			// Replaces the list reference instead of copying into it; obj must be an
			// ArrayList<PlayBean>, or the unchecked cast fails at use.
			fragment.plays = (ArrayList<PlayBean>) msg.obj;
			fragment.playAdapter.notifyDataSetChanged();
			fragment.playsListView.setEmptyView(fragment.emptyLayout);
	        if(fragment.scrollToBottom){ //请求更多时,回弹到底部时,滚动到底部
	        	// For example, with 5 plays this selects row 4; with none it passes -1.
	        	fragment.listView .setSelection(fragment.playAdapter.getCount()-1); 
	        }else{
	        	fragment.listView .setSelection(0); //加载
	        }
			
			fragment.loadingDialog.dismiss();
			fragment.playsListView.onRefreshComplete();
			break;
		case FollowFragment.MSG_LOAD_FAIL: // 列表加载失败
			// Clears the existing list in place, so the adapter shows no rows and the empty view
			// appears.
			fragment.plays.clear();
			fragment.playAdapter.notifyDataSetChanged();
			fragment.playsListView.setEmptyView(fragment.emptyLayout);
			fragment.playsListView.onRefreshComplete();
			// On failure the dialog shows a status message instead of being dismissed.
			fragment.loadingDialog
					.setResultStatusDrawable(false, "联网超时，请重试...");
			break;
		case FollowFragment.MSG_DELETE_OK: // 删除成功
			play = (PlayBean)msg.obj;
			// The removal matches by PlayBean.equals, so obj must be a bean equal to one in the
			// list.
			fragment.plays.remove(play);
			fragment.playAdapter.notifyDataSetChanged();
			Log.d(FollowFragment.TAG, "删除成功:" + play.toString());
			fragment.loadingDialog.dismiss();
			ToastUtil.showLongToastText("删除成功");
			break;
		case FollowFragment.MSG_DELETE_FAIL: // 删除失败
			Log.d(FollowFragment.TAG, "删除失败:");
			fragment.loadingDialog.setResultStatusDrawable(false,
					"删除失败,请重试");
			break;
		default:
			break;
		}
	}
}

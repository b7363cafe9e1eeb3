/*
 * Applies hot-search results to the fragment on the handler's thread. A message with what 0 stores
 * its list in the fragment's playBeans and writes up to twenty names into its twenty hostList
 * views. What 1 shows a long toast saying the refresh failed, and any other value is only logged.
 * The hostList views must be bound before a what-0 message arrives, because a null view throws a
 * NullPointerException, which the catch below does not cover.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;

final class HotWordsHandler extends Handler {
		
	/**
	 * The fragment whose playBeans field and hostList views every what-0 message writes into.
	 */
	final SearchHotFragment_new fragment;
		
	HotWordsHandler(SearchHotFragment_new fragment) {
		// The no-argument Handler constructor ties this handler to the looper of the thread that
		// creates it. Creating it on the main thread is what lets handleMessage touch views.
		super();
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.d(SearchHotFragment_new.TAG, "msg.what:" + msg.what);
		switch (msg.what) {
		// msg.obj is a List<PlayBean>; slots 1 to 20 are filled from indices 0 to 19. A shorter
		// list stops at its end and leaves the later slots unchanged.
		case 0:
			// The cast is unchecked. An obj that is not a List fails here with ClassCastException,
			// while a List of other element types fails only later, inside get(...).getName().
			@SuppressWarnings("unchecked")
			List<PlayBean> playBeans = (List<PlayBean>)msg.obj;
			try { // ends at the list's end
			// The list is stored before any view is touched, so the fragment keeps the new list
			// even when it is too short to fill every slot.
			fragment.playBeans = playBeans;
			fragment.hostList1.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList1.setPadding(10, 10, 10, 10);
			// Slot 1 sets its background and padding before get(0), so an empty list still
			// restyles slot 1 but leaves its old text. In every later slot, setText comes before
			// setPadding. For example, with one item, slot 2 gets only its background before
			// get(1) throws.
			fragment.hostList1.setText(fragment.playBeans.get(0).getName());
			
			// Each slot gets the same background and 10-pixel padding on every side.
			fragment.hostList2.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList2.setText(fragment.playBeans.get(1).getName());
			fragment.hostList2.setPadding(10, 10, 10, 10);
			
			fragment.hostList3.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList3.setText(fragment.playBeans.get(2).getName());
			fragment.hostList3.setPadding(10, 10, 10, 10);
			
			fragment.hostList4.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList4.setText(fragment.playBeans.get(3).getName());
			fragment.hostList4.setPadding(10, 10, 10, 10);
			
			fragment.hostList5.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList5.setText(fragment.playBeans.get(4).getName());
			fragment.hostList5.setPadding(10, 10, 10, 10);
			
			fragment.hostList6.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList6.setText(fragment.playBeans.get(5).getName());
			fragment.hostList6.setPadding(10, 10, 10, 10);
			
			fragment.hostList7.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList7.setText(fragment.playBeans.get(6).getName());
			fragment.hostList7.setPadding(10, 10, 10, 10);
			
			fragment.hostList8.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList8.setText(fragment.playBeans.get(7).getName());
			fragment.hostList8.setPadding(10, 10, 10, 10);
			
			fragment.hostList9.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList9.setText(fragment.playBeans.get(8).getName());
			fragment.hostList9.setPadding(10, 10, 10, 10);
			
			fragment.hostList10.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList10.setText(fragment.playBeans.get(9).getName());
			fragment.hostList10.setPadding(10, 10, 10, 10);
			
			fragment.hostList11.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList11.setText(fragment.playBeans.get(10).getName());
			fragment.hostList11.setPadding(10, 10, 10, 10);
			
			fragment.hostList12.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList12.setText(fragment.playBeans.get(11).getName());
			fragment.hostList12.setPadding(10, 10, 10, 10);
			
			fragment.hostList13.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList13.setText(fragment.playBeans.get(12).getName());
			fragment.hostList13.setPadding(10, 10, 10, 10);
			
			fragment.hostList14.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList14.setText(fragment.playBeans.get(13).getName());
			fragment.hostList14.setPadding(10, 10, 10, 10);
			
			fragment.hostList15.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList15.setText(fragment.playBeans.get(14).getName());
			fragment.hostList15.setPadding(10, 10, 10, 10);
			
			fragment.hostList16.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList16.setText(fragment.playBeans.get(15).getName());
			fragment.hostList16.setPadding(10, 10, 10, 10);
			
			fragment.hostList17.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList17.setText(fragment.playBeans.get(16).getName());
			fragment.hostList17.setPadding(10, 10, 10, 10);
			
			fragment.hostList18.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList18.setText(fragment.playBeans.get(17).getName());
			fragment.hostList18.setPadding(10, 10, 10, 10);
			
			fragment.hostList19.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList19.setText(fragment.playBeans.get(18).getName());
			fragment.hostList19.setPadding(10, 10, 10, 10);
			
			// Slot 20 is the last one, so items from index 20 on are kept in playBeans but never
			// shown.
			fragment.hostList20.setBackgroundResource(R.drawable.hot_list_background);
			fragment.hostList20.setText(fragment.playBeans.get(19).getName());
			fragment.hostList20.setPadding(10, 10, 10, 10);
			} catch (IndexOutOfBoundsException e) {
			}
			break;
		case 1:
			// What 1 touches no view and leaves playBeans as it was; the toast text asks the user
			// to retry the failed data refresh.
			ToastUtil.showLongToastText("刷新数据失败,请重试");
			break;
		// Any other what value is logged above and otherwise ignored.
		default:
			break;
		}
	}
}

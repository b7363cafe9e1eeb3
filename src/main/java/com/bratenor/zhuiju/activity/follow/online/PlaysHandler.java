/*
 * Applies pages loaded for PageFragmentNew to its list and keeps at most two pages. A page pulled
 * up drops the oldest page and is appended. A page pulled down drops the newest page and is
 * prepended, and pageNum follows the last page shown. It also shows toasts for the already-latest
 * and error states.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;

final class PlaysHandler extends Handler
{
	final PageFragmentNew  owner;

	PlaysHandler(PageFragmentNew fragment)
	{
		super();
		owner = fragment;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Log.d(PageFragmentNew.TAG + owner.category, "msg.what:" + msg.what);
		switch (msg.what)
		{
		case 0: // 更新界面
			@SuppressWarnings("unchecked")
			List<PlayBean> castBeans = (List<PlayBean>) msg.obj;
			if (castBeans != null && castBeans.size() > 0)
			{
				owner.emptyView.setVisibility(View.GONE);
				synchronized (owner.plays)
				{
					//限制listview数据个数
					if (owner.pullUp) // 上拉
					{
						// For example, holding pages 2 and 3 (40 items) with pageNum 3, page 4
						// arrives: pageNum becomes 4, the first 20 are removed, and pages 3 and 4
						// remain.
						owner.pageNum++;
						if (owner.plays.size()>owner.pageSize)
						{
							List<PlayBean> preInf = owner.plays.subList(0,owner.pageSize);
							owner.plays.removeAll(preInf);
						}
						
						boolean flag = owner.plays.addAll(castBeans);
						Log.d(PageFragmentNew.TAG + owner.category, "up addEnd playsSize:" + flag+ ":" + owner.plays.size());
					} else				// 下拉
					{
						// pageNum drops only when the newest page is discarded; with a single page
						// shown, prepending keeps pageNum as the last page.
						if (owner.plays.size()>owner.pageSize) owner.pageNum--;
						if (owner.plays.size()>owner.pageSize)
						{
							List<PlayBean> postInf = owner.plays.subList(owner.pageSize, owner.plays.size());
							owner.plays.removeAll(postInf);
						}
						boolean flag = owner.plays.addAll(0, castBeans);
						Log.d(PageFragmentNew.TAG + owner.category, "up addEnd playsSize:" + flag+ ":" + owner.plays.size());
					}
				}
				owner.adapter.notifyDataSetChanged();
				if (owner.plays.size()>owner.pageSize)
				{
					if (owner.pullUp)
					{
						owner.contentListView.setSelection(owner.pageSize -1);									
					}else
					{
						owner.contentListView.setSelection(owner.pageSize -3);
					}
				}
				owner.refreshListView.onRefreshComplete();//关闭下拉刷新
			}else // castBeans为空
			{
				// An empty page leaves pageNum and the list as they were.
				owner.emptyView.setVisibility(View.VISIBLE);
				ToastUtil.showLongToastText("没有更多剧集,请向下拉刷新");
			}
			break;
		case PageFragmentNew.STATE_LATEST:
			ToastUtil.showToastText("已是最新");
			break;
		case PageFragmentNew.STATE_ERROR:
			ToastUtil.showLongToastText("刷新数据失败,请重试");
			break;
		default:
			break;
		}
	}
}

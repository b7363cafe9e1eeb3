package com.bratenor.zhuiju.activity.follow.online;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;

/**
 * 剧集列表，点击item的监听器
 */
final class PlayItemClickListener implements AdapterView.OnItemClickListener {
	final PageFragmentNew fragment;

	PlayItemClickListener(PageFragmentNew fragment) {
		this.fragment = fragment;
	}

	/**
	 * index goes straight into fragment.plays, so rows must map one-to-one to that list; request
	 * code REQUEST_CODE_GO_PLAYINFOS marks this launch's result.
	 */
	public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		Intent intent = new Intent(fragment.getActivity(), PlayInfosActivity.class);
		PlayBean bean = fragment.plays.get(index);
		intent.putExtra("play", bean);
		intent.putExtra("playType", PlayInfosActivity.PLAY_TYPE_ONLINE);
		fragment.startActivityForResult(intent, PageFragmentNew.REQUEST_CODE_GO_PLAYINFOS);
		fragment.selectedPlay = bean;
	}
}

package com.bratenor.zhuiju.activity.follow.searchnew;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;

/**
 * Opens the tapped play's details; the result comes back to the fragment's onActivityResult.
 */
final class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
	final SearchResultFragment_new fragment;

	SearchResultItemClickListener(SearchResultFragment_new fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlayBean play = (PlayBean) parent.getAdapter().getItem(position);
		fragment.currentPlay = play;
		Intent intent = new Intent(fragment.getActivity(), PlayInfosActivity.class);
		intent.putExtra("play", play);
		intent.putExtra("playType", PlayInfosActivity.PLAY_TYPE_ONLINE);
		fragment.startActivityForResult(intent, SearchResultFragment_new.REQUEST_CODE_GO_PLAY);
	}
}

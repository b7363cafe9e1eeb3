/*
 * Compares episodes by subtracting their videoseq values. For example, seq 3 against seq 5 gives
 * -2, which places 3 before 5, and equal seqs give 0.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import com.bratenor.zhuiju.activity.follow.bean.OnlineVideoBean;

import java.util.Comparator;

/**
 * 集数序号从小到大排序
 */
final class OnlineVideoSeqComparator implements Comparator<OnlineVideoBean> {
	final PlayVideosFragment fragment;

	OnlineVideoSeqComparator(PlayVideosFragment playVideosFragment) {
		this.fragment = playVideosFragment;
	}

	public int compare(OnlineVideoBean arg1, OnlineVideoBean arg2) {
		return arg1.getVideoseq() - arg2.getVideoseq();

	}

	private static int compareVideoSeq(OnlineVideoBean arg1,
			OnlineVideoBean arg2) {
		return arg1.getVideoseq() - arg2.getVideoseq();
	}
}

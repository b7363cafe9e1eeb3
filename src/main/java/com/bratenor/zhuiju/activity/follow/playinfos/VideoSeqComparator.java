/*
 * Orders videos by episode number, lowest first; LocalFragment's sortVideos runs before the pulled
 * list is redrawn.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import com.bratenor.zhuiju.activity.follow.bean.VideoBean;

import java.util.Comparator;

final class VideoSeqComparator implements Comparator<VideoBean>
{
	final LocalFragment fragment;
	
	VideoSeqComparator(LocalFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public int compare(VideoBean v1, VideoBean v2)
	{
		
		return compareVideoSeq(v1, v2);
	}
	
	private static int compareVideoSeq(VideoBean v1, VideoBean v2)
	{
		// A negative result puts v1 first; for example, episodes 3 and 5 give -2, so episode 3
		// sorts before 5.
		return v1.getVideoseq() - v2.getVideoseq();
	}
}

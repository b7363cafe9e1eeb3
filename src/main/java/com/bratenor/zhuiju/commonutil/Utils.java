/*
 * Helpers for the video lists: file sizes as text, handing a video to an outside player, and
 * remembering for each playlist which video was last played. That last part uses a private
 * preferences file keyed by "local_" or "online_" plus the play id.
 */
package com.bratenor.zhuiju.commonutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bratenor.zhuiju.activity.follow.bean.VideoBean;

import java.text.DecimalFormat;

public class Utils {
	private static final String PLAYED = "zhuiju_played";

	/** Size in B, KB, MB or GB, the number written with the given DecimalFormat pattern. */
	public static String formatFileSize(long size, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		// Each unit starts at the next power of 1024: 1536 with pattern "0.0" is 1.5 and gives
		// "1.5KB", while 1023 stays "1023.0B".
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Hands the video's file or address to a video player. */
	public static void playVideo(Activity activity, VideoBean video) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(video.getFile()), "video/*");
		intent.putExtra(Intent.EXTRA_TITLE, video.getName());
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showLongToastText("没有可以播放视频的应用");
		}
	}

	public static long getLocalPlayedVideo(Context context, String playid) {
		// -1 means that no video has been stored for this play id.
		return played(context).getLong("local_" + playid, -1);
	}

	public static void setLocalPlayedVideo(Context context, String playid, long videoid) {
		played(context).edit().putLong("local_" + playid, videoid).commit();
	}

	public static void setOnlinePlayedVideo(Context context, String playid, long videoid) {
		played(context).edit().putLong("online_" + playid, videoid).commit();
	}

	private static SharedPreferences played(Context context) {
		return context.getSharedPreferences(PLAYED, Context.MODE_PRIVATE);
	}
}

package com.syrazo.router.ui.musicplayer.utils;

import java.util.Locale;

/**
 * Play times as text.
 */
public class MediaUtil {

	/** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String formatTime(long millis) {
		long seconds = millis / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}

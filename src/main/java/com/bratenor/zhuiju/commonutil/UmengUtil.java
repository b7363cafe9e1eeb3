/*
 * Sends the module's analytics events through MobclickAgent: two plain events, and one for a local
 * play click that carries attributes.
 */
package com.bratenor.zhuiju.commonutil;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's analytics events.
 */
public class UmengUtil {
	public static void e_goline_0(Context context) {
		MobclickAgent.onEvent(context, "e_goline_0");
	}

	public static void e_godownload_0(Context context) {
		MobclickAgent.onEvent(context, "e_godownload_0");
	}

	public static void e_local_play_click_0(Context context, long playid, String name) {
		// Attribute values are strings, so playid is turned into its decimal text.
		Map<String, String> map = new HashMap<String, String>();
		map.put("playid", String.valueOf(playid));
		map.put("name", name);
		MobclickAgent.onEvent(context, "e_local_play_click_0", map);
	}
}

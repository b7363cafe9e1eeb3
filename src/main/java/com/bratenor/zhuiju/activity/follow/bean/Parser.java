/*
 * Turns JSON arrays from the server into lists of bean objects, with one static method per kind of
 * record. Each method reads fields with opt getters, so a missing key yields 0, false or an empty
 * string rather than an error, and it builds one bean per array element in array order. Within
 * these loops only getJSONObject can throw JSONException; the catch then ends the loop and the
 * method returns the beans built so far, never null. The local and download parsers prefix file
 * and picture paths with Constants.curDeviceAddress.
 */
package com.bratenor.zhuiju.activity.follow.bean;

import com.bratenor.zhuiju.commonutil.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * 解析从后台获得的json字符串的将它解析成列表对象.
	 * @param playArrray json字符串
	 * @return List列表
	 */
	public static List<PlayBean> parserOnLinePlays(JSONArray playArrray) {
		// If element i is not a JSON object, the catch below fires and the list holds only
		// elements 0 to i-1.
		List<PlayBean> playBeans = new ArrayList<PlayBean>();
		try {
			for (int i = 0; i < playArrray.length(); i++) {
				JSONObject playObject = playArrray.getJSONObject(i);

				long playlistid = playObject.optLong("playlistid");
				String name = playObject.optString("name");
				String alias = playObject.optString("alias");
				String playactor = playObject.optString("playactor");
				String director= playObject.optString("director");
				String area = playObject.optString("area");
				String pic = playObject.optString("pic");
				String introduction = playObject.optString("introduction");
				int updatecount = playObject.optInt("updatecount");
				// The subscribed flag is true only for istake exactly 1; 0, 2 or a missing key all
				// give false.
				boolean issubscibe = playObject.optInt("istake") == 1;
				int totalcount = playObject.optInt("totalcount");
				PlayBean playBean = new PlayBean(playlistid, name, alias,
						playactor,director, area, pic, introduction, updatecount,
						issubscibe, totalcount);
				playBeans.add(playBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playBeans;
	}

	/**
	 * 解析视频名称列表.
	 * @param videoArrray json字符串
	 * @return List列表
	 */
	public static List<OnlineVideoBean> parserPlayVideos(JSONArray videoArrray) {
		List<OnlineVideoBean> videoBeans = new ArrayList<OnlineVideoBean>();
		try {
			for (int i = 0; i < videoArrray.length(); i++) {
				JSONObject videoObject = videoArrray.getJSONObject(i);
				long videoid = videoObject.optInt("videoid");
				String name = videoObject.optString("name");
				int videoseq = videoObject.optInt("videoseq");
				long videofilesize = videoObject.optLong("videofilesize");
				int duration = videoObject.optInt("duration");
				OnlineVideoBean videoBean = new OnlineVideoBean(videoid, name,
						videoseq, videofilesize, duration);
				videoBeans.add(videoBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoBeans;
	}

	/**
	 * 解析Splits.
	 * @param splitArray json字符串
	 * @return List列表
	 */
	public static List<SplitBean> parserVideoSplits(JSONArray splitArray) {
		// Each split keeps duration as the raw string and realurl as read; a missing key becomes
		// an empty string.
		List<SplitBean> splitBeans = new ArrayList<SplitBean>();
		try {
			for (int i = 0; i < splitArray.length(); i++) {
				JSONObject json = splitArray.getJSONObject(i);
				String duration = json.optString("duration");
				String realurl = json.optString("realurl");
				SplitBean spb = new SplitBean(duration, realurl);
				splitBeans.add(spb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return splitBeans;
	}

	/**
	 * 解析从后台获得的json字符串的将它解析成列表对象.
	 * @param playArrray json字符串
	 * @return List列表
	 */
	public static List<PlayBean> parserLocalPlays(JSONArray playArrray) {
		// Unlike parserOnLinePlays, the id comes from playid rather than playlistid, and the bean
		// also gets the newed flag.
		List<PlayBean> playBeans = new ArrayList<PlayBean>();
		try {
			for (int i = 0; i < playArrray.length(); i++) {
				JSONObject playObject = playArrray.getJSONObject(i);
				long playid = playObject.optLong("playid");
				String name = playObject.optString("name");
				String alias = playObject.optString("alias");
				String playactor = playObject.optString("playactor");
				String area = playObject.optString("area");
				// optString gives an empty string when pic is absent, so the result is then just
				// Constants.curDeviceAddress.
				String pic = Constants.curDeviceAddress
						+ playObject.optString("pic");
				int updatecount = playObject.optInt("updatecount");
				int totalcount = playObject.optInt("totalcount");
				boolean issubscibe = playObject.optInt("istake") == 1;
				String introduction = playObject.optString("introduction");
				String director = playObject.optString("director");
				// A series counts as having new episodes when fewer have been watched than exist:
				// watched 3 and videocnt 5 gives true, while both absent gives 0 < 0, which is
				// false.
				boolean newed = playObject.optLong("watched") < playObject
						.optLong("videocnt");
				PlayBean playBean = new PlayBean(playid, name, alias,
						playactor, director, area, pic, introduction,
						updatecount, issubscibe, newed, totalcount);
				// 跳过id为1的剧集
				if (1L != playid) {
					// Only the add is skipped; playid 1 is still parsed, and a missing playid
					// parses as 0 and is kept.
					playBeans.add(playBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playBeans;
	}

	/**
	 * 解析本地视频信息
	 * @param videoArrray json字符串
	 * @return List列表
	 */
	public static List<VideoBean> parserLocalVideos(JSONArray videoArrray) {
		List<VideoBean> videoBeans = new ArrayList<VideoBean>();
		try {
			for (int i = 0; i < videoArrray.length(); i++) {
				JSONObject videoObject = videoArrray.getJSONObject(i);
				long videoid = videoObject.optLong("videoid");
				String name = videoObject.optString("name");
				long size = videoObject.optLong("filesize");
				long duration = videoObject.optLong("duration");
				// watched is true only when the field is exactly 1.
				boolean watched = 1 == videoObject.optInt("watched");
				String state = videoObject.optString("state");
				String file = Constants.curDeviceAddress
						+ videoObject.optString("file");
				String pic = Constants.curDeviceAddress
						+ videoObject.optString("pic");
				// The explicit default 0 is the same value optInt returns for a missing key.
				int videoseq = videoObject.optInt("videoseq", 0);
				VideoBean videoBean = new VideoBean(videoid, name, size,
						duration, watched, state, file, pic, videoseq);
				videoBeans.add(videoBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoBeans;
	}
	/**
	 * 下载视频信息
	 * @param videoArrray json字符串
	 * @return List列表
	 */
	public static List<DownloadVideoBean> parserDownloadVideos(JSONArray videoArrray) {
		List<DownloadVideoBean> videoBeans = new ArrayList<DownloadVideoBean>();
		try {
			for (int i = 0; i < videoArrray.length(); i++) {
				// Reset for each element, so a record without usable downloadresult reports 0
				// rather than the previous record's value.
				int progress=0;
				JSONObject videoObject = videoArrray.getJSONObject(i);
				long playId = videoObject.optInt("playid");
				String playName = videoObject.optString("playname");
				long videoId = videoObject.optInt("videoid");
				String videoName = videoObject.optString("videoname");
				String pic = Constants.curDeviceAddress
						+ videoObject.optString("pic");
				String state = videoObject.optString("state");
				long speed = videoObject.optLong("speed");
				long filesize = videoObject.optLong("filesize");
				
				// optJSONObject returns null when downloadresult is absent or not an object, and
				// the null check then leaves progress at 0.
				JSONObject downloadresult= videoObject.optJSONObject("downloadresult");
				if(null!=downloadresult){
					int total=downloadresult.optInt("total");
					int complete=downloadresult.optInt("complete");
					// Both counts must be non-zero: total 0 would divide by zero, and complete 0
					// already means 0 percent.
					if(total!=0&&complete!=0){
						// The multiply comes first, so the result is a truncated whole percent.
						// For example, complete 37 of total 120 gives 3700/120 = 30. The product is
						// taken in long, so files above 21 MB do not overflow.
						progress=(int)(complete*100L/total);
					}
				}
				DownloadVideoBean videoBean = new DownloadVideoBean(playId, playName,
						videoId, videoName, pic, state, progress, speed, filesize);
				videoBeans.add(videoBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoBeans;
	}
}

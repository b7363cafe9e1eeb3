// Stand-in for the router's video box API under /index.php/video/video/ (the box that keeps the
// followed series and downloads their episodes): the followed plays, the videos on the box, and a
// download queue whose active task advances by a quarter of its size at each status request. Every
// call must carry the phone's deviceid. Mounted on RouterStandIn with addRoute(PREFIX, box).
package com.syrazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class VideoBoxApi implements Function<IHTTPSession, Response> {
	public static final String PREFIX = "/index.php/video/video/";

	/** A followed play. */
	public static class Play {
		public long playid;
		public String name, alias = "", playactor = "", area = "", director = "", introduction = "";
		public int updatecount, totalcount;
	}

	/** A video on the box, or a download task (state waiting, active, paused, complete). */
	public static class Video {
		public long playid, videoid, filesize, complete, duration;
		public String name, playname, state;
		public int videoseq;
		public boolean watched;
	}

	private final Map<Long, Play> plays = new LinkedHashMap<Long, Play>();
	private final List<Video> videos = new ArrayList<Video>();
	private final List<Video> tasks = new ArrayList<Video>();

	public VideoBoxApi() {
		// The box's own entry for videos of no series; the app leaves it out of the list.
		follow(1, "未分类", "", "", "", "", "", 0, 0);
	}

	public synchronized void follow(long playid, String name, String alias, String actor, String area,
			String director, String intro, int updatecount, int totalcount) {
		Play p = new Play();
		p.playid = playid;
		p.name = name;
		p.alias = alias;
		p.playactor = actor;
		p.area = area;
		p.director = director;
		p.introduction = intro;
		p.updatecount = updatecount;
		p.totalcount = totalcount;
		plays.put(playid, p);
	}

	public synchronized boolean unfollow(long playid) {
		for (Iterator<Video> it = tasks.iterator(); it.hasNext();) {
			if (it.next().playid == playid) it.remove();
		}
		for (Iterator<Video> it = videos.iterator(); it.hasNext();) {
			if (it.next().playid == playid) it.remove();
		}
		return plays.remove(playid) != null;
	}

	public synchronized boolean isFollowed(long playid) {
		return plays.containsKey(playid);
	}

	/** Queues a download; the first queued task with none active becomes active. */
	public synchronized void addDownload(long playid, String playname, long videoid, String name,
			int videoseq, long filesize, long duration) {
		if (find(tasks, playid, videoid) != null || find(videos, playid, videoid) != null) {
			return;
		}
		Video v = new Video();
		v.playid = playid;
		v.playname = playname;
		v.videoid = videoid;
		v.name = name;
		v.videoseq = videoseq;
		v.filesize = filesize;
		v.duration = duration;
		v.state = "waiting";
		tasks.add(v);
		activateNext();
	}

	/** Puts a downloaded video of a play on the box. */
	public synchronized void addVideo(long playid, long videoid, String name, int videoseq, long filesize,
			long duration) {
		Video v = new Video();
		v.playid = playid;
		v.videoid = videoid;
		v.name = name;
		v.videoseq = videoseq;
		v.filesize = filesize;
		v.duration = duration;
		v.state = "complete";
		videos.add(v);
	}

	public synchronized List<Video> getTasks() {
		return new ArrayList<Video>(tasks);
	}

	public synchronized List<Video> getVideos() {
		return new ArrayList<Video>(videos);
	}

	@Override
	public synchronized Response apply(IHTTPSession session) {
		Map<String, String> q = session.getParms();
		String action = session.getUri().substring(PREFIX.length());
		if (!q.containsKey("deviceid")) {
			return reply("NOAUTH", null);
		}
		JsonObject data = new JsonObject();
		switch (action) {
		case "play_list": {
			JsonArray list = new JsonArray();
			for (Play p : plays.values()) {
				JsonObject o = new JsonObject();
				o.addProperty("playid", p.playid);
				o.addProperty("name", p.name);
				o.addProperty("alias", p.alias);
				o.addProperty("playactor", p.playactor);
				o.addProperty("area", p.area);
				o.addProperty("director", p.director);
				o.addProperty("introduction", p.introduction);
				o.addProperty("pic", "/pic/" + p.playid + ".jpg");
				o.addProperty("updatecount", p.updatecount);
				o.addProperty("totalcount", p.totalcount);
				o.addProperty("istake", 1);
				int count = 0, watched = 0;
				for (Video v : videos) {
					if (v.playid == p.playid) {
						count++;
						if (v.watched) watched++;
					}
				}
				o.addProperty("videocnt", count);
				o.addProperty("watched", watched);
				list.add(o);
			}
			data.add("playlist", list);
			return reply("OK", data);
		}
		case "play_remove":
			return reply(unfollow(parseLong(q.get("playid"))) ? "OK" : "NOTFOUND", null);
		case "video_list": {
			long playid = parseLong(q.get("playid"));
			JsonArray list = new JsonArray();
			for (Video v : all()) {
				if (v.playid != playid) continue;
				JsonObject o = new JsonObject();
				o.addProperty("videoid", v.videoid);
				o.addProperty("name", v.name);
				o.addProperty("filesize", v.filesize);
				o.addProperty("duration", v.duration);
				o.addProperty("watched", v.watched ? 1 : 0);
				o.addProperty("state", v.state);
				o.addProperty("file", "/video/" + v.playid + "/" + v.videoid + ".mp4");
				o.addProperty("pic", "/pic/" + v.playid + "_" + v.videoid + ".jpg");
				o.addProperty("videoseq", v.videoseq);
				list.add(o);
			}
			data.add("videolist", list);
			return reply("OK", data);
		}
		case "video_remove": {
			long playid = parseLong(q.get("playid"));
			int removed = 0;
			for (com.google.gson.JsonElement id : JsonParser.parseString(q.get("videoids")).getAsJsonArray()) {
				Video v = find(videos, playid, id.getAsLong());
				if (v != null && videos.remove(v)) removed++;
			}
			return reply(removed > 0 ? "OK" : "NOTFOUND", null);
		}
		case "downloaded_videoids": {
			long playid = parseLong(q.get("playid"));
			JsonArray ids = new JsonArray();
			for (Video v : all()) {
				if (v.playid == playid) ids.add(String.valueOf(v.videoid));
			}
			data.add("videoidlist", ids);
			return reply("OK", data);
		}
		case "all_download_status": {
			advance();
			JsonArray list = new JsonArray();
			for (Video v : tasks) {
				JsonObject o = new JsonObject();
				o.addProperty("playid", v.playid);
				o.addProperty("playname", v.playname);
				o.addProperty("videoid", v.videoid);
				o.addProperty("videoname", v.name);
				o.addProperty("pic", "/pic/" + v.playid + "_" + v.videoid + ".jpg");
				o.addProperty("state", v.state);
				o.addProperty("speed", "active".equals(v.state) ? speed(v) : 0);
				o.addProperty("filesize", v.filesize);
				JsonObject result = new JsonObject();
				result.addProperty("total", v.filesize);
				result.addProperty("complete", v.complete);
				o.add("downloadresult", result);
				list.add(o);
			}
			data.add("list", list);
			return reply("OK", data);
		}
		case "active_task_status": {
			advance();
			Video v = active();
			if (v == null) return reply("NOTASK", null);
			JsonObject video = new JsonObject();
			video.addProperty("playid", v.playid);
			video.addProperty("videoid", v.videoid);
			JsonObject progress = new JsonObject();
			progress.addProperty("total", v.filesize);
			progress.addProperty("complete", v.complete);
			data.add("video", video);
			data.add("progress", progress);
			data.addProperty("speed", speed(v));
			return reply("OK", data);
		}
		case "download_remove": {
			int removed = 0;
			for (com.google.gson.JsonElement pair : JsonParser.parseString(q.get("videos")).getAsJsonArray()) {
				JsonArray a = pair.getAsJsonArray();
				Video v = find(tasks, a.get(0).getAsLong(), a.get(1).getAsLong());
				if (v != null && tasks.remove(v)) removed++;
			}
			activateNext();
			return reply(removed > 0 ? "OK" : "NOTFOUND", null);
		}
		case "download_pause_all":
		case "download_unpause_all":
			for (Video v : tasks) {
				if (action.equals("download_pause_all") && ("active".equals(v.state) || "waiting".equals(v.state))) {
					v.state = "paused";
				} else if (action.equals("download_unpause_all") && "paused".equals(v.state)) {
					v.state = "waiting";
				}
			}
			activateNext();
			return reply("OK", null);
		case "download_pause":
		case "download_unpause": {
			if (session.getMethod() != NanoHTTPD.Method.POST) return reply("METHOD", null);
			JsonArray a = JsonParser.parseString(q.get("videos")).getAsJsonArray().get(0).getAsJsonArray();
			Video v = find(tasks, a.get(0).getAsLong(), a.get(1).getAsLong());
			if (v == null || "complete".equals(v.state)) return reply("NOTFOUND", null);
			v.state = action.equals("download_pause") ? "paused" : "waiting";
			activateNext();
			return reply("OK", null);
		}
		default:
			return reply("UNKNOWN", null);
		}
	}

	private List<Video> all() {
		List<Video> all = new ArrayList<Video>(videos);
		for (Video t : tasks) {
			if (!"complete".equals(t.state)) all.add(t);
		}
		return all;
	}

	private static long speed(Video v) {
		return Math.max(1, v.filesize / 4);
	}

	private Video active() {
		for (Video v : tasks) {
			if ("active".equals(v.state)) return v;
		}
		return null;
	}

	private void activateNext() {
		if (active() != null) return;
		for (Video v : tasks) {
			if ("waiting".equals(v.state)) {
				v.state = "active";
				return;
			}
		}
	}

	/** The active task gets a quarter of its size; a finished one lands among the videos. */
	private void advance() {
		Video v = active();
		if (v == null) return;
		v.complete = Math.min(v.filesize, v.complete + speed(v));
		if (v.complete == v.filesize) {
			v.state = "complete";
			Video done = new Video();
			done.playid = v.playid;
			done.videoid = v.videoid;
			done.name = v.name;
			done.videoseq = v.videoseq;
			done.filesize = v.filesize;
			done.duration = v.duration;
			done.state = "complete";
			videos.add(done);
			activateNext();
		}
	}

	private static Video find(List<Video> list, long playid, long videoid) {
		for (Video v : list) {
			if (v.playid == playid && v.videoid == videoid) return v;
		}
		return null;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Response reply(String errorcode, JsonObject data) {
		JsonObject status = new JsonObject();
		status.addProperty("errorcode", errorcode);
		JsonObject body = new JsonObject();
		body.add("status", status);
		body.add("data", data != null ? data : new JsonObject());
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString());
	}
}

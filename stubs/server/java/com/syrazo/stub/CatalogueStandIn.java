// Stand-in for the video catalogue servlet (//vfs/servlet/AppReqServlet, the two 203.0.113.x:8080
// hosts) and its token service (//vfs/servlet/TokenServlet). The catalogue comes from the data
// file catalogue.json beside this class; pages, hot list and search are computed from it. Tokens
// are issued per request and checked on every opcode (expireTokens forgets them, as a restart
// would). Subscribing (100005) and downloads (100004) are handed to the attached box. Runs on
// 127.0.0.1 on a free port.
package com.syrazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CatalogueStandIn extends NanoHTTPD {
	private static final String OK = "000000";
	private static final String TOKEN_ERROR = "2S0010";
	private static final String BOX_ERROR = "2S0020";

	private final List<JsonObject> plays = new ArrayList<JsonObject>();
	private final Set<String> tokens = new HashSet<String>();
	private VideoBoxApi box;
	private volatile boolean tokenServiceUp = true;

	public CatalogueStandIn() throws IOException {
		super("127.0.0.1", 0);
		try (Reader in = new InputStreamReader(CatalogueStandIn.class.getResourceAsStream("catalogue.json"),
				StandardCharsets.UTF_8)) {
			for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("plays")) {
				plays.add(e.getAsJsonObject());
			}
		}
	}

	public CatalogueStandIn startServer() throws IOException {
		start(SOCKET_READ_TIMEOUT, true);
		return this;
	}

	/** "http://127.0.0.1:port", the value of the app's catalogue setting. */
	public String getURL() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	/** The box that subscriptions and downloads go to. */
	public void attachBox(VideoBoxApi box) {
		this.box = box;
	}

	public synchronized void expireTokens() {
		tokens.clear();
	}

	public void setTokenServiceUp(boolean up) {
		tokenServiceUp = up;
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		String uri = session.getUri().replaceAll("/+", "/");
		if (uri.equals("/vfs/servlet/TokenServlet")) {
			if (!tokenServiceUp) {
				return NanoHTTPD.newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/plain", "down");
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			JsonObject reply = result(OK);
			reply.addProperty("token", token);
			return json(reply);
		}
		if (!uri.equals("/vfs/servlet/AppReqServlet") || session.getParms().get("data") == null) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
		}
		JsonObject req = JsonParser.parseString(session.getParms().get("data")).getAsJsonObject();
		if (!req.has("token") || req.get("token").isJsonNull() || !tokens.contains(req.get("token").getAsString())) {
			return json(result(TOKEN_ERROR));
		}
		switch (req.get("opcode").getAsInt()) {
		case 100001: {
			int category = req.get("category").getAsInt();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject p : plays) {
				if (category == 1 || p.get("category").getAsInt() == category) found.add(p);
			}
			return json(page(found, req));
		}
		case 100010: {
			List<JsonObject> hot = new ArrayList<JsonObject>();
			for (JsonObject p : plays) {
				if (p.get("hot").getAsInt() == 1 && hot.size() < 20) hot.add(p);
			}
			return json(rows(hot));
		}
		case 100090: {
			String keyword = req.get("keyword").getAsString();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject p : plays) {
				if (!keyword.isEmpty() && (p.get("name").getAsString().contains(keyword)
						|| p.get("alias").getAsString().contains(keyword)
						|| p.get("playactor").getAsString().contains(keyword))) {
					found.add(p);
				}
			}
			return json(page(found, req));
		}
		case 100003: {
			JsonObject play = play(req.get("playlistid").getAsLong());
			if (play == null) return json(result("1S0001"));
			if (req.has("videoid")) {
				long videoid = req.get("videoid").getAsLong();
				int seq = (int) (videoid % 1000);
				if (videoid / 1000 != play.get("playlistid").getAsLong() || seq < 1 || seq > play.get("updatecount").getAsInt()) {
					return json(result("1S0002"));
				}
				JsonArray splits = new JsonArray();
				for (int i = 1; i <= 2; i++) {
					JsonObject s = new JsonObject();
					s.addProperty("duration", String.valueOf(duration(seq) / 2));
					s.addProperty("realurl", getURL() + "/media/" + videoid + "_" + i + ".mp4");
					splits.add(s);
				}
				JsonObject reply = result(OK);
				reply.add("videosplits", splits);
				return json(reply);
			}
			JsonArray rows = new JsonArray();
			for (int seq = 1; seq <= play.get("updatecount").getAsInt(); seq++) {
				JsonObject v = new JsonObject();
				v.addProperty("videoid", videoid(play, seq));
				v.addProperty("name", play.get("name").getAsString() + " 第" + seq + "集");
				v.addProperty("videoseq", seq);
				v.addProperty("videofilesize", size(seq));
				v.addProperty("duration", duration(seq));
				rows.add(v);
			}
			JsonObject reply = result(OK);
			reply.add("rows", rows);
			return json(reply);
		}
		case 100004: {
			JsonObject play = play(req.get("playlistid").getAsLong());
			if (play == null) return json(result("1S0001"));
			if (box == null) return json(result(BOX_ERROR));
			for (JsonElement id : req.getAsJsonArray("videoids")) {
				int seq = (int) (id.getAsLong() % 1000);
				box.addDownload(play.get("playlistid").getAsLong(), play.get("name").getAsString(), id.getAsLong(),
						play.get("name").getAsString() + " 第" + seq + "集", seq, size(seq), duration(seq));
			}
			return json(result(OK));
		}
		case 100005: {
			JsonObject p = play(req.get("playlistid").getAsLong());
			if (p == null) return json(result("1S0001"));
			if (box == null) return json(result(BOX_ERROR));
			if (req.get("flag").getAsInt() == 1) {
				box.follow(p.get("playlistid").getAsLong(), p.get("name").getAsString(), p.get("alias").getAsString(),
						p.get("playactor").getAsString(), p.get("area").getAsString(), p.get("director").getAsString(),
						p.get("introduction").getAsString(), p.get("updatecount").getAsInt(), p.get("totalcount").getAsInt());
			} else {
				box.unfollow(p.get("playlistid").getAsLong());
			}
			return json(result(OK));
		}
		default:
			return json(result("1S0000"));
		}
	}

	private static long videoid(JsonObject play, int seq) {
		return play.get("playlistid").getAsLong() * 1000 + seq;
	}

	private static long size(int seq) {
		return 200L * 1024 * 1024 + seq * 1024L * 1024;
	}

	private static int duration(int seq) {
		return 2400 + seq * 7;
	}

	private JsonObject play(long id) {
		for (JsonObject p : plays) {
			if (p.get("playlistid").getAsLong() == id) return p;
		}
		return null;
	}

	private JsonObject page(List<JsonObject> found, JsonObject req) {
		int count = req.get("pagecount").getAsInt();
		int num = req.get("pagenum").getAsInt();
		int from = Math.max(0, (num - 1) * count);
		return rows(num < 1 ? new ArrayList<JsonObject>() : found.subList(Math.min(from, found.size()),
				Math.min(from + count, found.size())));
	}

	private JsonObject rows(List<JsonObject> list) {
		JsonArray rows = new JsonArray();
		for (JsonObject p : list) {
			JsonObject r = p.deepCopy();
			r.remove("category");
			r.remove("hot");
			r.addProperty("pic", getURL() + "/pic/" + p.get("playlistid").getAsLong() + ".jpg");
			r.addProperty("istake", box != null && box.isFollowed(p.get("playlistid").getAsLong()) ? 1 : 0);
			rows.add(r);
		}
		JsonObject reply = result(OK);
		reply.add("rows", rows);
		return reply;
	}

	private static JsonObject result(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("resultcode", code);
		o.addProperty("resultinfo", OK.equals(code) ? "成功" : TOKEN_ERROR.equals(code) ? "token无效" : "失败");
		return o;
	}

	private static Response json(JsonObject o) {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toString());
	}
}

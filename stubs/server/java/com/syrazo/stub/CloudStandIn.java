/*
 * Stand-in for the cloud services the app names: the update check and APK download, the ads banner
 * (soa.router.example), the help documents and feedback (cloud.router-vendor.example), the forum
 * page (bbs.router-vendor.example) and the vendor sign-in (login.vendor.example). One nanohttpd
 * server on 127.0.0.1; every host setting ("host:<name>") is pointed at it. It keeps what it is
 * sent and what a test or the start publishes; it answers from that state only.
 */
package com.syrazo.stub;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class CloudStandIn extends NanoHTTPD {

	/** Hosts the app reads through its "host:" settings, all served here. */
	public static final String[] HOSTS = { "cloud.router-vendor.example", "soa.router.example",
			"bbs.router-vendor.example", "login.vendor.example", "www.acme.example", "download.acme.example",
			"social.acme.example" };

	public static class Version {
		public String Version, VersionDescription, Link, AppName = "Acme Router";
		public int IsAutoUpgrade;
	}

	public static class Ad {
		public String Name, LinkTitle, LinkUrl, ImageUrl;
		public int DisplayOrder, OpenType;
	}

	public static class Doc {
		public String Id, Title;
		transient String category, body;
	}

	private final Gson gson = new Gson();
	private Version latest;
	private byte[] apk;
	private final Map<String, List<Ad>> ads = new HashMap<String, List<Ad>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<Doc> docs = new ArrayList<Doc>();
	/** Every feedback received, as sent: content, name, contact. */
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	/** Accounts signed in through the login page, by response token. */
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	private final Map<String, String> responseTokens = new HashMap<String, String>();
	public final List<String> requests = new ArrayList<String>();

	public CloudStandIn() {
		super("127.0.0.1", 0);
	}

	public CloudStandIn begin() throws IOException {
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return this;
	}

	public String base() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	/** Publishes a new app version; its APK is served at /download/app.apk. */
	public synchronized void publishVersion(String version, String description, byte[] apkBytes) {
		latest = new Version();
		latest.Version = version;
		latest.VersionDescription = description;
		latest.Link = base() + "/download/app.apk";
		apk = apkBytes;
	}

	public synchronized void addAdvertise(String code, String name, String linkUrl, byte[] png) {
		Ad ad = new Ad();
		ad.Name = name;
		ad.LinkTitle = name;
		ad.LinkUrl = linkUrl;
		ad.ImageUrl = base() + "/adsense/images/" + images.size() + ".png";
		images.put(ad.ImageUrl.substring(base().length()), png);
		if (!ads.containsKey(code)) {
			ads.put(code, new ArrayList<Ad>());
		}
		ad.DisplayOrder = ads.get(code).size();
		ads.get(code).add(ad);
	}

	public synchronized String addDocument(String category, String title, String body) {
		Doc doc = new Doc();
		doc.Id = String.valueOf(docs.size() + 1);
		doc.Title = title;
		doc.category = category;
		doc.body = body;
		docs.add(doc);
		return doc.Id;
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		String uri = session.getUri();
		Map<String, String> files = new HashMap<String, String>();
		try {
			if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
				session.parseBody(files);
			}
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
		}
		Map<String, String> parms = session.getParms();
		requests.add(session.getMethod() + " " + uri);
		if (uri.endsWith("/CloudService.svc/GetAppVersion")) {
			if (latest == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no version");
			}
			return json(latest);
		}
		if (uri.equals("/download/app.apk") && apk != null) {
			return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
					new ByteArrayInputStream(apk), apk.length);
		}
		if (uri.endsWith("/AdsenseService.svc/rest/GetAdvertises")) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("IsError", false);
			result.put("Advertises", ads.get(parms.get("code")));
			return json(result);
		}
		if (images.containsKey(uri)) {
			byte[] png = images.get(uri);
			return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
		}
		if (uri.endsWith("/CloudService.svc/GetDocuments")) {
			List<Doc> list = new ArrayList<Doc>();
			for (Doc doc : docs) {
				if (doc.category.equals(parms.get("categoryCode"))) {
					list.add(doc);
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("IsError", false);
			result.put("Documents", list);
			return json(result);
		}
		if (uri.startsWith("/mobile/Help/HelpDetail/")) {
			String id = uri.substring("/mobile/Help/HelpDetail/".length());
			for (Doc doc : docs) {
				if (doc.Id.equals(id)) {
					return html(doc.Title, doc.body);
				}
			}
		}
		if (uri.endsWith("/CloudService.svc/AddFeedback")) {
			@SuppressWarnings("unchecked")
			Map<String, String> feedback = gson.fromJson(files.get("postData"), Map.class);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			boolean ok = feedback != null && feedback.get("content") != null && feedback.get("content").trim().length() > 0;
			if (ok) {
				feedbacks.add(feedback);
			}
			result.put("IsError", !ok);
			result.put("IsSuccess", ok);
			return json(result);
		}
		if (uri.equals("/forum.php")) {
			return html("品友会", "论坛首页");
		}
		return signIn(uri, parms);
	}

	/** The vendor sign-in: a request token, a login page, a response token, the account. */
	private Response signIn(String uri, Map<String, String> parms) {
		if (uri.equals("/api/Token/EncryptRequestToken")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			requestTokens.put(token, parms.get("machineId"));
			// The token comes wrapped in two characters at each end, which the app strips.
			return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "[\"" + token + "\"]");
		}
		if (uri.equals("/oauth/OpenAuthenticate") && requestTokens.containsKey(parms.get("requestToken"))) {
			return html("登录", "<form action=\"/oauth/Login\"><input type=\"hidden\" name=\"requestToken\" value=\""
					+ parms.get("requestToken") + "\"/><input name=\"account\"/><input type=\"submit\"/></form>");
		}
		if (uri.equals("/oauth/Login") && requestTokens.remove(parms.get("requestToken")) != null
				&& parms.get("account") != null) {
			String responseToken = UUID.randomUUID().toString().replace("-", "");
			responseTokens.put(responseToken, parms.get("account"));
			Response r = newFixedLengthResponse(Response.Status.REDIRECT, MIME_HTML, "");
			r.addHeader("Location", base() + "/AnayAuthenticate?ResponseToken=" + responseToken);
			return r;
		}
		if (uri.equals("/api/Token/DecryptResponseToken") && responseTokens.containsKey(parms.get("ResponseToken"))) {
			Map<String, String> result = new LinkedHashMap<String, String>();
			result.put("Account", responseTokens.remove(parms.get("ResponseToken")));
			return json(result);
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + uri);
	}

	private Response json(Object o) {
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(o));
	}

	private Response html(String title, String body) {
		return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
				"<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
	}
}

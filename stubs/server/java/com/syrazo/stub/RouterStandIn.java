// Stand-in for the router (a device): its cgi-bin/dev.cgi (the air purifier's airPurge
// getStatus/open/close and the configuration request system/getSysInfo), its management page,
// and its USB disk (a folder) served over WebDAV under /webdav/sda1/ with Basic auth (reads by GET
// and HEAD without it). State (the purifier's switch, the disk mounted or not, the files) is kept
// from the requests. Other stand-ins plug their routes in with addRoute. Runs on 127.0.0.1 on a
// free port.
package com.syrazo.stub;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

public class RouterStandIn extends NanoHTTPD {

	public static final String SSID = "Syrazo-Router";
	private static final String WEBDAV_PATH = "/webdav";
	private static final String VOLUME = "sda1";
	public static final String WEBDAV_USER = "admin";
	public static final String WEBDAV_PASSWORD = "router-pass";

	private final File disk;
	private final Map<String, Function<IHTTPSession, Response>> routes = new LinkedHashMap<>();
	private volatile boolean diskMounted = true;
	private volatile boolean airOn;

	/** disk: the folder that is the router's USB disk. */
	public RouterStandIn(File disk) {
		super("127.0.0.1", 0);
		this.disk = disk;
	}

	/** Starts on a free port; see getURL. */
	public RouterStandIn startServer() throws IOException {
		start(SOCKET_READ_TIMEOUT, true);
		return this;
	}

	/** "http://127.0.0.1:port", the value of the app's router setting. */
	public String getURL() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	public void setDiskMounted(boolean mounted) {
		diskMounted = mounted;
	}

	public boolean isAirOn() {
		return airOn;
	}

	/** Requests whose path starts with pathPrefix go to handler. */
	public void addRoute(String pathPrefix, Function<IHTTPSession, Response> handler) {
		routes.put(pathPrefix, handler);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			for (Map.Entry<String, Function<IHTTPSession, Response>> route : routes.entrySet()) {
				if (uri.startsWith(route.getKey())) {
					return route.getValue().apply(session);
				}
			}
			if (uri.startsWith(WEBDAV_PATH)) {
				return webdav(session, uri.substring(WEBDAV_PATH.length()));
			}
			readBody(session);
			if (uri.equals("/cgi-bin/dev.cgi")) {
				return devCgi(session.getParms().get("actName"), session.getParms().get("reqName"));
			}
			if (uri.equals("/")) {
				return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
						"<html><body><h1>" + SSID + "</h1><p>无线设置</p></body></html>");
			}
			return status(Response.Status.NOT_FOUND);
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
		}
	}

	private Response devCgi(String actName, String reqName) {
		String values;
		if ("airPurge".equals(actName) && ("getStatus".equals(reqName) || "open".equals(reqName) || "close".equals(reqName))) {
			if (!"getStatus".equals(reqName)) {
				airOn = "open".equals(reqName);
			}
			values = "{\"status\":\"" + (airOn ? "on" : "off") + "\"}";
		} else if ("system".equals(actName) && "getSysInfo".equals(reqName)) {
			String sections = diskMounted ? "[{\"volume\":\"" + VOLUME + "\",\"totalSize\":" + disk.getTotalSpace() / 1024
					+ ",\"freeSize\":" + disk.getUsableSpace() / 1024 + "}]" : "[]";
			values = "{\"ssid\":\"" + SSID + "\",\"webdavPath\":\"" + WEBDAV_PATH + "\",\"webdavUser\":\"" + WEBDAV_USER
					+ "\",\"webdavPassword\":\"" + WEBDAV_PASSWORD + "\",\"diskMount\":" + diskMounted + ",\"sections\":"
					+ sections + "}";
		} else {
			return newFixedLengthResponse(Response.Status.OK, "application/json",
					"{\"actName\":\"" + actName + "\",\"result\":false}");
		}
		return newFixedLengthResponse(Response.Status.OK, "application/json",
				"{\"actName\":\"" + actName + "\",\"result\":true,\"values\":" + values + "}");
	}

	// ---------------------------------------------------------------- WebDAV

	private Response webdav(IHTTPSession session, String path) throws IOException {
		String auth = session.getHeaders().get("authorization");
		String expected = "Basic " + Base64.getEncoder()
				.encodeToString((WEBDAV_USER + ":" + WEBDAV_PASSWORD).getBytes(StandardCharsets.UTF_8));
		// Reads of the disk (GET, HEAD) are served without the account, as to a DLNA renderer;
		// PROPFIND and every write need it.
		Method method = session.getMethod();
		if (!expected.equals(auth) && method != Method.GET && method != Method.HEAD) {
			readBody(session);
			Response r = status(Response.Status.UNAUTHORIZED);
			r.addHeader("WWW-Authenticate", "Basic realm=\"router\"");
			return r;
		}
		if (method == Method.PUT) {
			File target = file(path);
			if (target == null || !target.getParentFile().isDirectory()) {
				readBody(session);
				return status(Response.Status.CONFLICT);
			}
			boolean existed = target.exists();
			// Like a real server, a file appears only once its whole body has come.
			File part = File.createTempFile("put", ".part");
			try {
				try (OutputStream out = new FileOutputStream(part)) {
					copyBody(session, out);
				}
				Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				part.delete();
			}
			return status(existed ? Response.Status.NO_CONTENT : Response.Status.CREATED);
		}
		readBody(session);
		if (path.isEmpty() || path.equals("/")) {
			return method == Method.PROPFIND ? propfindRoot(session) : status(Response.Status.METHOD_NOT_ALLOWED);
		}
		File file = file(path);
		if (file == null) {
			return status(Response.Status.NOT_FOUND);
		}
		switch (method) {
		case PROPFIND:
			if (!file.exists()) {
				return status(Response.Status.NOT_FOUND);
			}
			// The PROPFIND body was read and dropped above, so every request gets the same
			// properties whatever it names, whereas RFC 4918 has a server list a named property it
			// lacks under a 404 propstat.
			StringBuilder xml = new StringBuilder();
			entry(xml, file);
			File[] children = file.listFiles();
			// Any Depth other than "0" lists only the direct children here, including "infinity"
			// and a missing header, which RFC 4918 treats as infinity for PROPFIND; propfindRoot
			// likewise stops at the volume.
			if (!"0".equals(session.getHeaders().get("depth")) && children != null) {
				for (File child : children) {
					entry(xml, child);
				}
			}
			return multistatus(xml);
		case GET:
		case HEAD:
			if (!file.isFile()) {
				return status(Response.Status.NOT_FOUND);
			}
			return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file),
					file.length());
		case DELETE:
			if (!file.exists()) {
				return status(Response.Status.NOT_FOUND);
			}
			// The delete helper ignores failed removals, so this gives 204 even when some files
			// remain, whereas RFC 4918 reports such partial failures in a 207 Multi-Status.
			delete(file);
			return status(Response.Status.NO_CONTENT);
		case MKCOL:
			if (file.exists()) {
				return status(Response.Status.METHOD_NOT_ALLOWED);
			}
			return status(file.mkdir() ? Response.Status.CREATED : Response.Status.CONFLICT);
		case MOVE:
		case COPY:
			File destination = destination(session.getHeaders().get("destination"));
			if (!file.exists() || destination == null || !destination.getParentFile().isDirectory()) {
				return status(file.exists() ? Response.Status.CONFLICT : Response.Status.NOT_FOUND);
			}
			boolean existed = destination.exists();
			if (existed) {
				if ("F".equalsIgnoreCase(session.getHeaders().get("overwrite"))) {
					return status(Response.Status.PRECONDITION_FAILED);
				}
				delete(destination);
			}
			if (method == Method.MOVE) {
				Files.move(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				// COPY ignores the Depth header and always copies a collection with all its
				// members, whereas RFC 4918 copies only the collection itself when Depth is 0.
				copy(file, destination);
			}
			return status(existed ? Response.Status.NO_CONTENT : Response.Status.CREATED);
		// OPTIONS, LOCK, UNLOCK and PROPPATCH end here with 405, whereas RFC 4918 servers answer
		// OPTIONS with a DAV header that names their compliance class.
		default:
			return status(Response.Status.METHOD_NOT_ALLOWED);
		}
	}

	/** The disk file of a path "/sda1/..." (decoded), null when the disk is not mounted or the path is elsewhere. */
	private File file(String path) {
		String prefix = "/" + VOLUME;
		if (!diskMounted || !(path.equals(prefix) || path.startsWith(prefix + "/")) || path.contains("/../")) {
			return null;
		}
		return new File(disk, path.substring(prefix.length()));
	}

	private File destination(String header) {
		if (header == null) {
			return null;
		}
		try {
			String path = new URI(header).getPath();
			return path.startsWith(WEBDAV_PATH) ? file(path.substring(WEBDAV_PATH.length())) : null;
		} catch (URISyntaxException e) {
			return null;
		}
	}

	private Response propfindRoot(IHTTPSession session) {
		StringBuilder xml = new StringBuilder();
		xml.append(response(WEBDAV_PATH + "/", true, 0, disk.lastModified()));
		if (diskMounted && !"0".equals(session.getHeaders().get("depth"))) {
			xml.append(response(WEBDAV_PATH + "/" + VOLUME + "/", true, 0, disk.lastModified()));
		}
		return multistatus(xml);
	}

	private void entry(StringBuilder xml, File file) {
		String relative = disk.toURI().relativize(file.toURI()).getPath();
		String path = WEBDAV_PATH + "/" + VOLUME + "/" + relative;
		if (file.isDirectory() && !path.endsWith("/")) {
			path += "/";
		}
		xml.append(response(path, file.isDirectory(), file.length(), file.lastModified()));
	}

	private static String response(String path, boolean collection, long length, long modified) {
		String href;
		try {
			href = new URI(null, null, path, null).toASCIIString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(path, e);
		}
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		return "<D:response><D:href>" + href.replace("&", "&amp;") + "</D:href><D:propstat><D:prop>"
				+ (collection ? "<D:resourcetype><D:collection/></D:resourcetype>"
						: "<D:resourcetype/><D:getcontentlength>" + length + "</D:getcontentlength>")
				+ "<D:getlastmodified>" + rfc1123.format(new Date(modified)) + "</D:getlastmodified>"
				+ "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
	}

	private static Response multistatus(StringBuilder responses) {
		return newFixedLengthResponse(Response.Status.MULTI_STATUS, "application/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" + responses + "</D:multistatus>");
	}

	private static Response status(Response.Status status) {
		return newFixedLengthResponse(status, "text/plain", status.getDescription());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdir();
			File[] children = from.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				copy(children[i], new File(to, children[i].getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Reads and drops the request body, so that the connection can serve the next request. */
	private static void readBody(IHTTPSession session) throws IOException {
		copyBody(session, new ByteArrayOutputStream());
	}

	/** The request body (Content-Length or chunked) into out. */
	private static void copyBody(IHTTPSession session, OutputStream out) throws IOException {
		InputStream in = session.getInputStream();
		String length = session.getHeaders().get("content-length");
		if (length != null) {
			copy(in, out, Long.parseLong(length.trim()));
		} else if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
			for (long size; (size = Long.parseLong(line(in).split(";")[0].trim(), 16)) > 0;) {
				copy(in, out, size);
				line(in);
			}
			while (!line(in).isEmpty()) {
				// trailers
			}
		}
	}

	private static void copy(InputStream in, OutputStream out, long size) throws IOException {
		byte[] buffer = new byte[8192];
		while (size > 0) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, size));
			if (n < 0) {
				throw new IOException("request body cut short");
			}
			out.write(buffer, 0, n);
			size -= n;
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("request body cut short");
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}

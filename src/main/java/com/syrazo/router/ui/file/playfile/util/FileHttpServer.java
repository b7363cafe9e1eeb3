/*
 * Answers each GET by treating the request path as an absolute file path on the phone and
 * streaming that file, whole or as one byte range. Host and port are static so createURL can build
 * links without a server reference; the constructor sets the host and start sets the port, so
 * links built before start carry port 0.
 */
package com.syrazo.router.ui.file.playfile.util;

import android.net.Uri;

import com.syrazo.router.fileshare.util.FileCategoryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the phone's files over HTTP, so that a renderer on the network can play them:
 * GET http://host:port/<path of the file>, with single byte ranges.
 */
public class FileHttpServer extends NanoHTTPD {

	private static volatile String sHost = "127.0.0.1";
	private static volatile int sPort;

	public FileHttpServer(String host, int port) {
		super(port);
		sHost = host;
	}

	@Override
	public void start() throws IOException {
		// The second argument makes the server's threads daemon threads, so they don't keep the
		// process alive.
		super.start(SOCKET_READ_TIMEOUT, true);
		sPort = getListeningPort();
	}

	/** The address of a phone file on the running server. */
	public static String createURL(String path) {
		// Encodes everything except slashes; e.g. /sdcard/My Song.mp3 becomes
		// /sdcard/My%20Song.mp3 after the port.
		return "http://" + sHost + ":" + sPort + Uri.encode(path, "/");
	}

	@Override
	public Response serve(IHTTPSession session) {
		File file = new File(session.getUri());
		// Folders, missing files and unreadable files all get 404.
		if (!file.isFile() || !file.canRead()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
		}
		String mime = FileCategoryUtils.getMimeType(file.getName());
		if (mime == null || mime.length() == 0) {
			mime = "application/octet-stream";
		}
		long length = file.length();
		long start = 0;
		// The defaults cover the whole file; for an empty file end is -1, which makes the body
		// length 0.
		long end = length - 1;
		String range = session.getHeaders().get("range");
		boolean partial = range != null && range.startsWith("bytes=");
		try {
			if (partial) {
				// Only the first range is read: on a 1000-byte file bytes=100-199 gives 100 to
				// 199, bytes=900- gives 900 to 999, and an end past the file is cut to 999.
				String[] parts = range.substring(6).split("-", 2);
				if (parts[0].length() > 0) {
					start = Long.parseLong(parts[0].trim());
					if (parts.length > 1 && parts[1].trim().length() > 0) {
						end = Math.min(end, Long.parseLong(parts[1].trim()));
					}
				} else {
					// A suffix range counts from the end: bytes=-300 on 1000 bytes starts at 700,
					// and a suffix longer than the file starts at 0.
					start = Math.max(0, length - Long.parseLong(parts[1].trim()));
				}
				// A start past the end, e.g. bytes=1200- on 1000 bytes, gets 416 with the full
				// length in Content-Range.
				if (start > end) {
					Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
					r.addHeader("Content-Range", "bytes */" + length);
					return r;
				}
			}
			InputStream in = new FileInputStream(file);
			long skipped = 0;
			// skip may move less than asked, so it repeats until start is reached or no further
			// progress is made.
			while (skipped < start) {
				long n = in.skip(start - skipped);
				if (n <= 0) {
					break;
				}
				skipped += n;
			}
			// The declared length is end - start + 1; e.g. 100 to 199 sends 100 bytes with status
			// 206.
			Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
					mime, in, end - start + 1);
			response.addHeader("Accept-Ranges", "bytes");
			if (partial) {
				response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
			}
			return response;
		} catch (IOException | NumberFormatException e) {
			// A malformed range number, such as in bytes=abc-, ends as 400 with the parser's
			// message.
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
		}
	}
}

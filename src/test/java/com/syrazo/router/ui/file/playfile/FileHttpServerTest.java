/*
 * Starts FileHttpService and fetches a phone file through URLs made by FileHttpServer.createURL.
 * The test checks a whole read, a byte range, and a missing file. The service is destroyed in
 * finally, so the server stops even when an assertion fails.
 */
package com.syrazo.router.ui.file.playfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.file.FilesTestSupport;
import com.syrazo.router.ui.file.playfile.service.FileHttpService;
import com.syrazo.router.ui.file.playfile.util.FileHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Phone files are served over HTTP for renderers while FileHttpService runs. */
@RunWith(RobolectricTestRunner.class)
public class FileHttpServerTest {

	/**
	 * Reads the body to the end and decodes it as UTF-8.
	 */
	private static String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void servesWholeFilesRangesAndNotFound() throws Exception {
		FilesTestSupport.phone();
		// A non-ASCII folder name and a space in the file name make createURL handle characters
		// that are not plain URL text. Ten bytes keep the range numbers easy to check.
		File song = FilesTestSupport.write(new File(RouterApplication.ROOT_PATH, "歌曲/a song.mp3"), "0123456789");
		ServiceController<FileHttpService> service = Robolectric.buildService(FileHttpService.class).create();
		try {
			String url = FileHttpServer.createURL(song.getPath());
			assertTrue(url, url.startsWith("http://127.0.0.1:"));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, conn.getResponseCode());
			assertEquals("0123456789", read(conn));

			conn = (HttpURLConnection) new URL(url).openConnection();
			// The range is inclusive: bytes 2 to 4 are three bytes, "234". Content-Range reports
			// the full length, 10.
			conn.setRequestProperty("Range", "bytes=2-4");
			assertEquals(206, conn.getResponseCode());
			assertEquals("bytes 2-4/10", conn.getHeaderField("Content-Range"));
			assertEquals("234", read(conn));

			// Any path with no file behind it must get 404.
			conn = (HttpURLConnection) new URL(FileHttpServer.createURL(song.getPath() + ".gone")).openConnection();
			assertEquals(404, conn.getResponseCode());
		} finally {
			service.destroy();
		}
	}
}

/*
 * Checks the Picasso built by PicassoWapper.newExtendPicasso on a PNG file, an APK, a text file
 * named .png and a PNG served over local HTTP. It also drives NetworkRequestHandlerExtend directly
 * with a Downloader whose first stream breaks. Every load goes through load(), which runs
 * Picasso's blocking get() on a worker thread and waits for it. Images come from png(), which
 * makes solid red bitmaps so that size and colour can be checked after decoding.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import fi.iki.elonen.NanoHTTPD;

/** The extended Picasso loading local pictures, an APK's icon and a picture over HTTP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoWapperTest {

	/**
	 * The rule makes a new directory before each test and deletes it afterwards, so each test's
	 * names such as photo.png start out unused.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private Picasso picasso;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		picasso = PicassoWapper.newExtendPicasso(app);
	}

	/** RequestCreator.get() refuses the main thread, so the load runs on another one. */
	private Bitmap load(final Uri uri) throws Exception {
		// The outer get() blocks the test until the load ends, and a failure inside call() reaches
		// the caller wrapped in an ExecutionException, which aFileThatIsNoPictureFails catches.
		return Executors.newSingleThreadExecutor().submit(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				return picasso.load(uri).get();
			}
		}).get();
	}

	private byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect and the decoded pixels
		// match exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private File write(String name, byte[] data) throws Exception {
		File file = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	@Test
	public void loadsALocalPicture() throws Exception {
		Bitmap bitmap = load(Uri.fromFile(write("photo.png", png(40, 30))));
		assertEquals(40, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
		// Reading one pixel shows the red fill survived the write, the load and the decode, not
		// just the dimensions.
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
	}

	@Test
	public void loadsTheIconOfAnApk() throws Exception {
		Properties config = new Properties();
		// The property android_resource_apk names an APK on disk, and copying it to app.apk gives
		// the loader a file with an .apk name.
		InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
		config.load(in);
		in.close();
		File apk = write("app.apk", Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath()));
		Bitmap icon = load(Uri.fromFile(apk));
		assertNotNull(icon);
		// Only a non-empty bitmap is required, because the icon's size depends on that APK.
		assertTrue(icon.getWidth() > 0);
	}

	@Test
	public void aFileThatIsNoPictureFails() throws Exception {
		try {
			// The bytes are text but the name ends in .png, so the load has to fail while
			// decoding; fail() runs only if load() returns.
			load(Uri.fromFile(write("notes.png", "plain text".getBytes())));
			fail();
		} catch (ExecutionException expected) {
		}
	}

	@Test
	public void loadsAPictureOverHttp() throws Exception {
		final byte[] png = png(24, 12);
		// Port 0 lets the system choose a free port, which is read back with getListeningPort().
		NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
			@Override
			public Response serve(IHTTPSession session) {
				return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
			}
		};
		// The daemon flag keeps the server thread from holding the JVM open, and the finally block
		// stops the server even when an assertion fails.
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		try {
			Bitmap bitmap = load(Uri.parse("http://127.0.0.1:" + server.getListeningPort() + "/banner.png"));
			assertEquals(24, bitmap.getWidth());
			assertEquals(12, bitmap.getHeight());
		} finally {
			server.stop();
		}
	}

	/** A download that broke off leaves no file that a later load from the downloader's cache reads. */
	@Test
	public void aBrokenDownloadIsFetchedAgain() throws Exception {
		final byte[] png = png(24, 12);
		// A one-element array lets the anonymous Downloader change the flag: the first call gets
		// the breaking stream, and every later call gets the whole PNG with the boolean set to
		// true.
		final boolean[] broken = { true };
		Downloader downloader = new Downloader() {
			@Override
			public Response load(Uri uri, int networkPolicy) {
				if (!broken[0]) {
					return new Response(new ByteArrayInputStream(png), true, png.length);
				}
				broken[0] = false;
				return new Response(new InputStream() {
					private int read;

					@Override
					public int read() throws IOException {
						// After 20 bytes read stays at 20, so every later read throws.
						// InputStream's bulk read swallows an exception after the first byte, but
						// the next bulk read then hits it on its first byte and passes it on.
						if (read == 20) {
							throw new IOException("connection reset");
						}
						// The mask maps a signed byte to 0..255, so a byte of 0xFF is returned as
						// 255 and not taken for end of stream (-1).
						return png[read++] & 0xff;
					}
				}, false, png.length);
			}

			@Override
			public void shutdown() {
			}
		};
		// The handler is built directly, with networkPolicy 0 in each load, so neither call goes
		// through Picasso's dispatcher or memory cache.
		NetworkRequestHandlerExtend handler = new NetworkRequestHandlerExtend(app, downloader, new Stats(new LruCache(app)));
		// Port 1 is never contacted, because the Downloader above answers every URI itself.
		Request request = new Request.Builder(Uri.parse("http://127.0.0.1:1/broken.png")).build();
		try {
			handler.load(request, 0);
			fail();
		} catch (IOException expected) {
		}
		// The second load must decode the complete 24x12 PNG and must not fail on bytes left over
		// from the broken first read.
		assertEquals(24, handler.load(request, 0).getBitmap().getWidth());
	}
}

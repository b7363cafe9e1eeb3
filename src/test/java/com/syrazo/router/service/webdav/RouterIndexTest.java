/*
 * Exercises the WebDAV file index on Robolectric. A folder on disk is served by a local router
 * server, and WebdavCacheService is bound. The test waits for its cache listener to report
 * completion. It then sends an upload, deletes and a folder move through the binder, checking the
 * shared IResourceCache after each. Every request step waits on a flag set in its own callback
 * before asserting, and each step reads the state the earlier ones left, so their order matters.
 * Other tests fill two cache implementations directly, and check that a failed delete reaches
 * onFailure.
 */
package com.syrazo.router.service.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrazo.router.TestSupport;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.service.webdav.handler.DeleteRequestCallback;
import com.syrazo.router.service.webdav.handler.MoveRequestCallback;
import com.syrazo.router.service.webdav.handler.UploadRequestCallback;
import com.syrazo.router.ui.file.FilesTestSupport;
import com.syrazo.stub.RouterStandIn;

import de.aflx.sardine.DavResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The router file index kept by WebdavCacheService: built from the disk, then kept by an upload and a delete. */
@RunWith(RobolectricTestRunner.class)
public class RouterIndexTest {

	/**
	 * Set only by the tests that start a server; undatedPicturesSortLast leaves it null, which is
	 * why tearDown checks before stopping.
	 */
	private RouterStandIn router;

	@After
	public void tearDown() {
		if (router != null) {
			router.stop();
		}
	}

	/**
	 * Maps resources to their names in list order, so assertions compare order as well as contents
	 * through List.toString, e.g. "[b.jpg, c.jpg, a.jpg]".
	 */
	private static List<String> names(List<DavResource> list) {
		List<String> names = new ArrayList<String>();
		for (DavResource r : list) {
			names.add(r.getName());
		}
		return names;
	}

	@Test
	public void indexIsBuiltAndKeptByRequests() throws Exception {
		// The served folder is a sibling of ROOT_PATH, not inside it, so the upload source written
		// under ROOT_PATH later is outside the served tree.
		File disk = new File(RouterApplication.ROOT_PATH.getParentFile(), "disk-index");
		FilesTestSupport.write(new File(disk, "photos/Pic_20150101120000.jpg"), "p");
		FilesTestSupport.write(new File(disk, "songs/a.mp3"), "a");
		// A dot-file is written so the check below can show that hidden entries stay out of the
		// index although they exist on disk.
		FilesTestSupport.write(new File(disk, ".hidden"), "h");
		router = FilesTestSupport.router(disk);

		// Collects listener events; the initial build counts as finished only once "complete"
		// appears here.
		final List<String> events = new ArrayList<String>();
		WebdavCacheService service = Robolectric.setupService(WebdavCacheService.class);
		final WebdavCacheService.WebdavCacheServiceBinder binder = (WebdavCacheService.WebdavCacheServiceBinder) service
				.onBind(null);
		// The listener is set before anything is read, and the lists are only checked after
		// onComplete has been seen.
		binder.setOnCacheListener(new SimpleCacheListener() {
			@Override
			public void onComplete(IResourceCache cache) {
				events.add("complete");
			}
		});
		TestSupport.await(() -> events.contains("complete"));
		IResourceCache cache = RouterApplication.getResourceCache();
		// The .jpg lands only in the image list and the .mp3 only in the music list, whichever
		// folder holds them.
		assertEquals("[Pic_20150101120000.jpg]", names(cache.getImageList()).toString());
		assertEquals("[a.mp3]", names(cache.getMusicList()).toString());
		// Cache keys are full URLs built on the web root section, so every path below is appended
		// to it, e.g. section + "songs/" for that folder's listing.
		String section = RouterApplication.getInstance().getWebRootSectionURL();
		assertEquals("[a.mp3]", names(cache.list(section + "songs/")).toString());
		// existsCache gives null for an entry the index does not hold.
		assertNull(cache.existsCache(section + ".hidden"));

		// The upload source has two bytes and sits under ROOT_PATH, outside the served folder.
		File local = FilesTestSupport.write(new File(RouterApplication.ROOT_PATH, "up/b.mp3"), "bb");
		// Slot 0 is set by the upload's onSuccess and slot 1 by the delete's onFinish; the array
		// lets the anonymous callbacks write to a final local.
		final boolean[] done = new boolean[2];
		binder.executeRequest(new UploadRequestCallback(section + "songs/b.mp3", local.getPath()) {
			@Override
			public void onSuccess() {
				done[0] = true;
			}
		});
		TestSupport.await(() -> done[0]);
		// The upload must both reach the served folder and enter the index, giving two music
		// entries: a.mp3 and b.mp3.
		assertTrue(new File(disk, "songs/b.mp3").isFile());
		assertEquals(2, cache.getMusicList().size());
		assertNotNull(cache.existsCache(section + "songs/b.mp3"));

		binder.executeRequest(new DeleteRequestCallback(section + "songs/a.mp3") {
			@Override
			public void onFinish() {
				done[1] = true;
			}
		});
		TestSupport.await(() -> done[1]);
		// After a.mp3 is deleted only b.mp3 remains in the music list.
		assertEquals("[b.mp3]", names(cache.getMusicList()).toString());

		// a folder moved, then deleted, takes its files along
		final boolean[] moved = new boolean[2];
		binder.executeRequest(new MoveRequestCallback(section + "songs/", section + "music/") {
			@Override
			public void onFinish() {
				moved[0] = true;
			}
		});
		TestSupport.await(() -> moved[0]);
		// The move re-keys the folder's children: b.mp3 must be found under music/ and be gone
		// from songs/.
		assertNotNull(cache.existsCache(section + "music/b.mp3"));
		assertNull(cache.existsCache(section + "songs/b.mp3"));
		binder.executeRequest(new DeleteRequestCallback(section + "music/") {
			@Override
			public void onFinish() {
				moved[1] = true;
			}
		});
		TestSupport.await(() -> moved[1]);
		// Deleting the moved folder also drops its children from the music list, which leaves it
		// empty.
		assertTrue(cache.getMusicList().isEmpty());
	}

	/** A listing entry without a date (no getlastmodified) sorts last among the pictures, in both indexes. */
	@Test
	public void undatedPicturesSortLast() throws Exception {
		// No server here; both cache classes are built directly with a null first argument and the
		// same RouterInfo, then filled by addResourceCache.
		com.syrazo.router.benas.device.RouterInfo info = new com.syrazo.router.benas.device.RouterInfo(true, null);
		IResourceCache[] caches = { new com.syrazo.router.service.webdav.cache.CacheManager(null, info),
				new com.syrazo.router.service.webdav.cache.CacheManager2(null, info) };
		for (IResourceCache cache : caches) {
			// a.jpg has a null date, b.jpg 2000 ms and c.jpg 1000 ms, so newest first gives b then
			// c, with the undated a last.
			cache.addResourceCache("http://127.0.0.1/a.jpg", new DavResource(java.net.URI.create("/a.jpg"), null, null, 1L, false));
			cache.addResourceCache("http://127.0.0.1/b.jpg", new DavResource(java.net.URI.create("/b.jpg"), null, new java.util.Date(2000), 1L, false));
			cache.addResourceCache("http://127.0.0.1/c.jpg", new DavResource(java.net.URI.create("/c.jpg"), null, new java.util.Date(1000), 1L, false));
			assertEquals("[b.jpg, c.jpg, a.jpg]", names(cache.getImageList()).toString());
		}
	}

	@Test
	public void failingRequestIsReported() throws Exception {
		File disk = new File(RouterApplication.ROOT_PATH.getParentFile(), "disk-fail");
		// Nothing is written into this folder, so none.txt does not exist and the delete has to
		// fail.
		router = FilesTestSupport.router(disk);
		WebdavCacheService service = Robolectric.setupService(WebdavCacheService.class);
		WebdavCacheService.WebdavCacheServiceBinder binder = (WebdavCacheService.WebdavCacheServiceBinder) service
				.onBind(null);
		final Throwable[] error = new Throwable[1];
		binder.executeRequest(new DeleteRequestCallback(RouterApplication.getInstance().getWebRootSectionURL() + "none.txt") {
			@Override
			public void onFailure(Throwable e, String content) {
				error[0] = e;
			}
		});
		// Passing this wait is the whole check: onFailure must be called with a non-null
		// Throwable.
		TestSupport.await(() -> error[0] != null);
	}
}

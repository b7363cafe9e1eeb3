/*
 * Runs one shared script of file operations on the phone and on the router, through the two
 * FileOperationThreadManager kinds that a Maker builds. Each step makes a manager with a fresh
 * Recorder, starts an operation and waits for its outcome message. It then checks the message's
 * what, the reason in arg1, and the files on disk. The steps depend on one another: a.txt becomes
 * b.txt, b.txt is copied into docs, docs moves into archive, and archive is finally deleted with
 * b.txt.
 */
package com.syrazo.router.ui.file.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.syrazo.router.TestSupport;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.FilesTestSupport;
import com.syrazo.router.ui.file.FilesTestSupport.Recorder;
import com.syrazo.stub.RouterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** New folder, rename, copy, move and delete, on the phone and on the router, with their refusals. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

	private RouterStandIn router;

	@After
	public void tearDown() {
		if (router != null) {
			router.stop();
		}
	}

	/**
	 * Lets operations() build the right manager kind without knowing which storage it is working
	 * on.
	 */
	private interface Maker {
		FileOperationThreadManager make(List<FileItemForOperation> items, Recorder recorder);
	}

	private static FileItemForOperation item(String path, String name, boolean dir, String type) {
		FileItem item = new FileItem();
		item.setFilePath(path);
		item.setFileName(name);
		item.setDirectory(dir);
		item.setLocationType(type);
		FileItemForOperation op = new FileItemForOperation();
		op.setFileItem(item);
		return op;
	}

	/**
	 * Waits until any of the given codes arrives. If several arrived, it returns the message for
	 * the code listed first in whats.
	 */
	private static Message run(Recorder recorder, final int... whats) throws Exception {
		final Recorder r = recorder;
		TestSupport.await(() -> {
			for (int what : whats) {
				if (r.find(what) != null) {
					return true;
				}
			}
			return false;
		});
		for (int what : whats) {
			if (recorder.find(what) != null) {
				return recorder.find(what);
			}
		}
		return null;
	}

	/** The same steps on either storage; base is the folder path or URL ending in "/", disk the folder behind it. */
	private void operations(String base, File disk, String type, Maker maker) throws Exception {
		List<FileItemForOperation> none = Collections.emptyList();
		FilesTestSupport.write(new File(disk, "a.txt"), "hello");

		Recorder r = new Recorder();
		maker.make(none, r).newFolder(base, "docs");
		// The failure code is awaited too, so a refusal ends the wait at once and fails on the
		// what check instead of timing out.
		Message m = run(r, FileOperationThreadManager.NEW_FOLDER_SUCCEED, FileOperationThreadManager.OPERATION_FAILED);
		assertEquals(FileOperationThreadManager.NEW_FOLDER_SUCCEED, m.what);
		// The new path comes back as base plus name plus "/", for example base + "docs/".
		assertEquals(base + "docs/", m.getData().getString("newpath"));
		assertTrue(new File(disk, "docs").isDirectory());

		r = new Recorder();
		maker.make(none, r).newFolder(base, "docs");
		m = run(r, FileOperationThreadManager.OPERATION_FAILED);
		assertEquals(FileOperationThreadManager.NAME_EXISTS, m.arg1);

		r = new Recorder();
		// A name containing "/" is refused as INVALID_NAME.
		maker.make(none, r).newFolder(base, "a/b");
		assertEquals(FileOperationThreadManager.INVALID_NAME, run(r, FileOperationThreadManager.OPERATION_FAILED).arg1);

		r = new Recorder();
		maker.make(none, r).rename(item(base + "a.txt", "a.txt", false, type).getFileItem(), "b.txt");
		run(r, FileOperationThreadManager.RENAME_SUCCEED);
		assertTrue(new File(disk, "b.txt").isFile());
		assertFalse(new File(disk, "a.txt").exists());

		List<FileItemForOperation> file = new ArrayList<FileItemForOperation>();
		file.add(item(base + "b.txt", "b.txt", false, type));
		r = new Recorder();
		FileOperationThreadManager op = maker.make(file, r);
		// preparePaste posts PASTE_START with the item count in arg1 (here 1). beginPaste then
		// carries out the paste; UNKOWN means no rule for a name clash was chosen.
		op.preparePaste(base + "docs/", false);
		assertEquals(1, run(r, FileOperationThreadManager.PASTE_START).arg1);
		op.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
		run(r, FileOperationThreadManager.PASTE_SUCCEED);
		assertTrue(new File(disk, "docs/b.txt").isFile());
		// A copy leaves the source where it was.
		assertTrue(new File(disk, "b.txt").isFile());

		// the same name again: refused, or numbered when asked to
		r = new Recorder();
		op = maker.make(file, r);
		op.preparePaste(base + "docs/", false);
		op.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
		assertEquals(FileOperationThreadManager.NAME_EXISTS, run(r, FileOperationThreadManager.PASTE_FAILED).arg1);
		r = new Recorder();
		op = maker.make(file, r);
		op.preparePaste(base + "docs/", false);
		// RENAME numbers the copy: b.txt becomes b(2).txt, with the suffix placed before the
		// extension.
		op.beginPaste(FileOperationThreadManager.CopyOperation.RENAME);
		run(r, FileOperationThreadManager.PASTE_SUCCEED);
		assertTrue(new File(disk, "docs/b(2).txt").isFile());

		// a folder cannot go into itself; a cut moves
		List<FileItemForOperation> folder = new ArrayList<FileItemForOperation>();
		folder.add(item(base + "docs/", "docs", true, type));
		r = new Recorder();
		op = maker.make(folder, r);
		// true makes this a cut, so a successful paste removes the source.
		op.preparePaste(base + "docs/", true);
		op.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
		assertEquals(FileOperationThreadManager.INTO_ITSELF, run(r, FileOperationThreadManager.PASTE_FAILED).arg1);
		new File(disk, "archive").mkdirs();
		r = new Recorder();
		op = maker.make(folder, r);
		op.preparePaste(base + "archive/", true);
		op.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
		run(r, FileOperationThreadManager.PASTE_SUCCEED);
		// The moved folder carries its contents, including b(2).txt, and the old docs folder is
		// gone.
		assertTrue(new File(disk, "archive/docs/b(2).txt").isFile());
		assertFalse(new File(disk, "docs").exists());

		List<FileItemForOperation> gone = new ArrayList<FileItemForOperation>();
		gone.add(item(base + "archive/", "archive", true, type));
		gone.add(item(base + "b.txt", "b.txt", false, type));
		r = new Recorder();
		maker.make(gone, r).beginDelete();
		// DELETE_START carries the item count in arg1; two items are given here.
		assertEquals(2, run(r, FileOperationThreadManager.DELETE_START).arg1);
		run(r, FileOperationThreadManager.DELETE_SUCCEED);
		assertFalse(new File(disk, "archive").exists());
		assertFalse(new File(disk, "b.txt").exists());

		r = new Recorder();
		// The same items no longer exist, so the delete reports NOT_FOUND.
		maker.make(gone, r).beginDelete();
		assertEquals(FileOperationThreadManager.NOT_FOUND, run(r, FileOperationThreadManager.DELETE_FAILED).arg1);
	}

	@Test
	public void onThePhone() throws Exception {
		FilesTestSupport.phone();
		File root = new File(RouterApplication.ROOT_PATH, "ops");
		root.mkdirs();
		operations(root.getPath() + "/", root, "location", (items, recorder) ->
				new FileOperationThreadManagerLocationForLocation(RuntimeEnvironment.getApplication(), items, recorder));
	}

	/** A move on the phone whose copy cannot be written keeps the source. */
	@Test
	public void phoneMoveKeepsTheFileWhenTheCopyFails() throws Exception {
		FilesTestSupport.phone();
		File song = FilesTestSupport.write(new File(RouterApplication.ROOT_PATH, "keep/song.mp3"), "s");
		// The target's parent "none" is never created, so the copy step cannot be written and the
		// cut must leave the source in place.
		new com.syrazo.router.core.LocalResource(RuntimeEnvironment.getApplication())
				.cut(song.getPath(), new File(RouterApplication.ROOT_PATH, "none/song.mp3").getPath());
		assertTrue(song.isFile());
	}

	@Test
	public void onTheRouter() throws Exception {
		File disk = new File(RouterApplication.ROOT_PATH.getParentFile(), "disk-ops");
		router = FilesTestSupport.router(disk);
		// The application builds the router root URL, which ends in "/", as operations() requires
		// of base.
		String base = RouterApplication.getInstance().getWebRootSectionURL();
		operations(base, disk, "smb", (items, recorder) ->
				new FileOperationThreadManagerWebdavForWebdav(RuntimeEnvironment.getApplication(), items, recorder));
	}
}

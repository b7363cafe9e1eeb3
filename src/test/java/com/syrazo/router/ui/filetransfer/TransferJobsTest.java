/*
 * Exercises the transfer feature end to end through TransferManager, TransferService and the
 * TransferActivity screens. Each test queues work with the upload or routerItem helpers, shaped as
 * the file screens do it. It then calls rig.deliverToService so the recorded service starts
 * actually run, and waits with TransferRig.awaitEnd before checking bytes on the router's disk or
 * in DOWNLOAD_PATH. A status of 200 marks a finished task, and 490 is what a task paused before
 * the service takes it ends with. A new rig and manager are built for every test, and the router
 * is stopped afterwards.
 */
package com.syrazo.router.ui.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The transfer screen's jobs against the router stand-in: upload, download, pause/resume/delete. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	/**
	 * Gives each test its own router over a fresh temporary disk folder; tearDown stops it.
	 */
	private TransferRig rig;
	private TransferManager manager;

	@Before
	public void setUp() throws Exception {
		rig = new TransferRig();
		// The tests read task state through this manager while the service changes it, so both
		// must see the same stored rows.
		manager = new TransferManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void uploadedFileReachesRouterAndIsListedAsFinished() throws Exception {
		File local = localFile("报告 v1.2.txt", 20000);
		// Queuing only records a service start; nothing is sent until deliverToService hands that
		// start over.
		long id = upload(local);
		rig.deliverToService();

		assertEquals(200, TransferRig.awaitEnd(manager, id).mCompletedStatus);
		// Whole contents are compared, so a truncated upload fails; the name keeps its non-ASCII
		// characters and its space on the router.
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(rig.onRouter("Upload/报告 v1.2.txt").toPath()));
		// A second upload of the same name gets "(2)" before the extension.
		long again = upload(local);
		rig.deliverToService();
		assertEquals(200, TransferRig.awaitEnd(manager, again).mCompletedStatus);
		assertTrue(rig.onRouter("Upload/报告 v1.2(2).txt").isFile());
		// Exactly two entries show that the second upload did not overwrite the first.
		assertEquals(2, rig.onRouter("Upload").list().length);

		// The activity is built only after both uploads ended, so its lists load the finished rows
		// at creation.
		TransferActivity activity = Robolectric.buildActivity(TransferActivity.class).setup().get();
		activity.findViewById(R.id.rbtnFinish).performClick();
		// Switching tabs posts work to the main looper; idling runs it before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已成功上传(2)", ((TextView) activity.findViewById(R.id.txtUpload)).getText().toString());
		ListView finished = (ListView) activity.findViewById(R.id.lstUpload);
		// The finished row carries the local file's name, not a router-side renamed one.
		assertEquals("报告 v1.2.txt", ((TransferInfo) finished.getAdapter().getItem(0)).mFileName);
	}

	@Test
	public void folderUploadDeletesItsLocalFilesWhenAsked() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "相册");
		folder.mkdir();
		Files.write(new File(folder, "1.jpg").toPath(), bytes(5000));
		long id = upload(folder);
		ContentValues values = new ContentValues();
		values.put("completed_delete", 1);
		// The flag is written after queueing but before delivery, so the service already sees it
		// when it runs the task.
		manager.update(id, values);
		rig.deliverToService();

		assertEquals(200, TransferRig.awaitEnd(manager, id).mCompletedStatus);
		assertEquals(5000, rig.onRouter("Upload/相册/1.jpg").length());
		// Only the uploaded file is expected gone; the folder itself is not checked.
		assertFalse(new File(folder, "1.jpg").exists());
	}

	@Test
	public void requestNamesTheFileFreeInItsDestinationFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "目标");
		folder.mkdir();
		Files.write(new File(folder, "a b.txt").toPath(), bytes(1));
		TransferManager.Request request = new TransferManager.Request(localFile("a b.txt", 10).getPath());
		// With "a b.txt" already in the destination folder, the request appends "(1)" after the
		// whole name, unlike the router-side "(2)" placed before the extension.
		request.setDestinationInExternalPublicDir(folder.getPath());
		assertEquals("a b.txt(1)", request.toContentValues().getAsString("filename"));
	}

	@Test
	public void routerFileAndFolderAreDownloadedIntoDownloadFolder() throws Exception {
		byte[] content = bytes(30000);
		Files.write(rig.onRouter("歌曲.mp3").toPath(), content);
		rig.onRouter("专辑").mkdir();
		Files.write(rig.onRouter("专辑/第一首.mp3").toPath(), content);
		// One file and one folder are queued in a single call; the folder's path ends in "/".
		manager.addDownloadTask(routerItem("歌曲.mp3", false), routerItem("专辑/", true));
		rig.deliverToService();

		// Every listed download row must reach 200 before any file is read.
		for (TransferInfo info : manager.queryDownloadTask()) {
			assertEquals(200, TransferRig.awaitEnd(manager, info.mId).mCompletedStatus);
		}
		assertArrayEquals(content, Files.readAllBytes(new File(RouterApplication.DOWNLOAD_PATH, "歌曲.mp3").toPath()));
		assertArrayEquals(content, Files.readAllBytes(new File(RouterApplication.DOWNLOAD_PATH, "专辑/第一首.mp3").toPath()));

		// The finished folder opens in the file browser as a folder of this phone.
		TransferActivity activity = Robolectric.buildActivity(TransferActivity.class).setup().get();
		activity.findViewById(R.id.rbtnFinish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Inside the finished tab, this selects the download list instead of the upload list.
		activity.findViewById(R.id.titleDownload).performClick();
		ListView finished = (ListView) activity.findViewById(R.id.lstDownload);
		assertEquals(2, finished.getAdapter().getCount());
		// Position 1 is the folder, the second item queued; clicking it must start a file browser
		// on the phone's copy.
		finished.performItemClick(null, 1, 1);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals("location", browse.getStringExtra("locationType"));
		assertEquals(new File(RouterApplication.DOWNLOAD_PATH, "专辑"), new File(browse.getStringExtra("currFolder")));
	}

	@Test
	public void downloadPausedWhileReadingIsPausedAndResumes() throws Exception {
		byte[] content = bytes(100000);
		Files.write(rig.onRouter("片.mp4").toPath(), content);
		manager.addDownloadTask(routerItem("片.mp4", false));
		long id = manager.queryDownloadTask().get(0).mId;
		// Pausing before delivery means the service meets an already paused row, so the task ends
		// with 490 and nothing completes.
		manager.pauseTransfer(id);
		rig.deliverToService();
		assertEquals(490, TransferRig.awaitEnd(manager, id).mCompletedStatus);

		// Resuming issues another service start, hence the second delivery; the finished file must
		// then match byte for byte.
		manager.resumeTransfer(id);
		rig.deliverToService();
		assertEquals(200, TransferRig.awaitEnd(manager, id).mCompletedStatus);
		assertArrayEquals(content, Files.readAllBytes(new File(RouterApplication.DOWNLOAD_PATH, "片.mp4").toPath()));
	}

	/** A router file or folder queued for download into the download folder, as the file screens do. */
	private static FileItemForOperation routerItem(String path, boolean folder) {
		FileItem item = new FileItem();
		item.setFileName(new File(path).getName());
		// The source is the router's web-root URL plus the relative path, the same form upload
		// uses for its destination.
		item.setFilePath(RouterApplication.getInstance().getWebRootSectionURL() + path);
		item.setDirectory(folder);
		item.setLocationType("smb");
		FileItemForOperation op = new FileItemForOperation();
		op.setFileItem(item);
		// The trailing "/" marks the destination as a folder.
		op.setDirFolder(RouterApplication.DOWNLOAD_PATH.getPath() + "/");
		return op;
	}

	@Test
	public void uploadTabPausesResumesAndDeletesTasks() throws Exception {
		// Both files hold identical bytes, because bytes() seeds its Random with the size.
		long first = upload(localFile("a.bin", 100000));
		long second = upload(localFile("b.bin", 100000));
		TransferActivity activity = Robolectric.buildActivity(TransferActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.txtTransferNum);
		// The title counts both queued uploads before the service has seen either of them.
		assertEquals("上传中(2)", title.getText().toString());

		// Both are paused before the service takes them: each stops at its first block.
		row(activity, first).findViewById(R.id.btnPause).performClick();
		row(activity, second).findViewById(R.id.btnPause).performClick();
		// The paused text shows at once, before any service work.
		assertEquals("已暂停", ((TextView) row(activity, first).findViewById(R.id.txtProgress)).getText().toString());
		rig.deliverToService();
		assertEquals(490, TransferRig.awaitEnd(manager, first).mCompletedStatus);
		assertEquals(490, TransferRig.awaitEnd(manager, second).mCompletedStatus);
		// A paused upload leaves no file on the router.
		assertFalse(rig.onRouter("Upload/a.bin").exists());

		// On a paused row the same button resumes the task.
		row(activity, first).findViewById(R.id.btnPause).performClick();
		rig.deliverToService();
		assertEquals(200, TransferRig.awaitEnd(manager, first).mCompletedStatus);
		assertEquals(100000, rig.onRouter("Upload/a.bin").length());

		row(activity, second).findViewById(R.id.btnDelete).performClick();
		rig.deliverToService();
		// The delete's effect on the list and the title is posted to the main looper, so it is
		// idled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(manager.get(second));
		assertFalse(rig.onRouter("Upload/b.bin").exists());
		// The count drops to zero: one task finished and one was deleted.
		assertEquals("上传中(0)", title.getText().toString());
	}

	@Test
	public void recycledRowOfFinishedItemShowsControlsOfUnfinishedOne() {
		// The rows are built by hand, with no service involved: one has status 200, the other 190.
		TransferInfo done = new TransferInfo();
		done.mFileName = "a.txt";
		done.mCompletedStatus = 200;
		TransferInfo waiting = new TransferInfo();
		waiting.mFileName = "b.txt";
		waiting.mCompletedStatus = 190;
		TransferListAdapter adapter = new TransferListAdapter(RuntimeEnvironment.getApplication());
		adapter.setData(new java.util.ArrayList<TransferInfo>(java.util.Arrays.asList(done, waiting)));
		// Row 0's view is passed as the convertView for row 1, as ListView does on scroll. The
		// unfinished row must then show again whatever the finished row had hidden.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPause).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.proTransport).getVisibility());
		assertEquals("等待中", ((TextView) row.findViewById(R.id.txtProgress)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtProgress).getVisibility());
	}

	@Test
	public void transferBadgeShowsWhileTasksAreUnfinished() {
		long id = upload(localFile("c.txt", 10));
		assertTrue(manager.hasTransferTask());
		// A paused task still counts as unfinished.
		manager.pauseTransfer(id);
		assertTrue(manager.hasTransferTask());
		// Once marked deleted, the task no longer counts.
		manager.markDeletedTransfer(id);
		assertFalse(manager.hasTransferTask());

		long done = upload(localFile("d.txt", 10));
		ContentValues values = new ContentValues();
		// Writing status 200 directly makes the task count as finished without any transfer having
		// run.
		values.put("completed_status", 200);
		manager.update(done, values);
		assertFalse(manager.hasTransferTask());
	}

	/** Queues an upload of a file or folder into the router's Upload folder, as the file screens do. */
	private long upload(File local) {
		FileItem item = new FileItem();
		item.setFileName(local.getName());
		item.setFilePath(local.getPath());
		item.setFileSize(local.length());
		item.setDirectory(local.isDirectory());
		item.setLocationType("location");
		FileItemForOperation op = new FileItemForOperation();
		op.setFileItem(item);
		op.setDirFolder(RouterApplication.getInstance().getWebRootSectionURL() + "Upload/");
		manager.addUploadTask(op);
		// The new id is taken as the largest upload id listed, which relies on new rows getting
		// larger ids; with no rows the result is 0.
		long id = 0;
		for (TransferInfo info : manager.queryUploadTask()) {
			id = Math.max(id, info.mId);
		}
		return id;
	}

	/**
	 * Idles first so pending list updates are laid out, then finds the row whose tag is the task
	 * id; the result is null if that row is not shown.
	 */
	private static View row(TransferActivity activity, long id) {
		ListView list = (ListView) activity.findViewById(R.id.lstTransport);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewWithTag(id);
	}

	/**
	 * Writes into the external storage root, overwriting a file of the same name; an I/O failure
	 * becomes an AssertionError, so callers need not declare IOException.
	 */
	static File localFile(String name, int size) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), name);
			Files.write(file.toPath(), bytes(size));
			return file;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Seeding with the size makes the content repeatable: two calls with 5000 return equal arrays.
	 */
	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}
}

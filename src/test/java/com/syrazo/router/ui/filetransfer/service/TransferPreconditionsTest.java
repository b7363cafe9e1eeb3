/*
 * Checks that an upload task ends with status 491 whenever one of its preconditions is missing,
 * and which check reports the failure. setUp queues one 100-byte upload. The test then removes
 * Wi-Fi, then the router configuration, then the disk, each time restoring the previous one so
 * that exactly one precondition fails. runTask runs a fresh UploadThreadTask over the stored row
 * each time.
 */
package com.syrazo.router.ui.filetransfer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.izy.preference.PreferencesUtils;

import com.syrazo.router.TestSupport;
import com.syrazo.router.application.CloudRouter;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.filetransfer.TransferFragment;
import com.syrazo.router.ui.filetransfer.TransferRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A transfer needs Wi-Fi, the router's configuration and its USB disk; each missing one fails it. */
@RunWith(RobolectricTestRunner.class)
public class TransferPreconditionsTest {

	private TransferRig rig;
	private TransferManager manager;
	private long id;

	@Before
	public void setUp() throws Exception {
		rig = new TransferRig();
		manager = new TransferManager(RuntimeEnvironment.getApplication());
		File local = new File(RouterApplication.ROOT_PATH, "e.txt");
		Files.write(local.toPath(), new byte[100]);
		TransferManager.Request request = new TransferManager.Request(local.getPath());
		// This overload returns the row id that every runTask call reuses.
		id = manager.addUploadTask(request.setDestinationInExternalPublicDir("Upload"), false);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void eachMissingPreconditionFailsTheTransfer() throws Exception {
		TestSupport.wifi(false);
		assertEquals("491 当前未连接Wifi.", runTask());

		TestSupport.wifi(true);
		// The host points at port 1 on loopback, so reading the configuration fails while Wi-Fi is
		// up.
		PreferencesUtils.setString(CloudRouter.KEY_ROUTER_HOST, "http://127.0.0.1:1");
		assertEquals("491 读取路由配置文件出错.", runTask());

		PreferencesUtils.setString(CloudRouter.KEY_ROUTER_HOST, rig.router.getURL());
		rig.router.setDiskMounted(false);
		assertEquals("491 路由U盘未挂载.", runTask());

		TransferInfo info = manager.get(id);
		// After the last run, the stored row is shown as a failed upload.
		assertEquals("上传失败", TransferFragment.getProgressText(info));
		assertFalse(rig.onRouter("Upload/e.txt").exists());
	}

	/** Runs the task as the service's pool does, and returns the precondition it stopped at. */
	private String runTask() throws Exception {
		final UploadThreadTask task = new UploadThreadTask(RuntimeEnvironment.getApplication(), manager, manager.get(id));
		// An assertion that fails inside the callable comes back from get as an
		// ExecutionException, which fails the test.
		FutureTask<String> check = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				task.run();
				assertEquals(491, manager.get(id).mCompletedStatus);
				try {
					// Calling checkConnectivity after run names the precondition that stopped run;
					// a TransferException is reported as its code plus its message.
					task.checkConnectivity();
					return "passed";
				} catch (TransferException e) {
					return e.mErrorCode + " " + e.getMessage();
				}
			}
		});
		new Thread(check).start();
		// The 20-second limit turns a hung task into a TimeoutException rather than a stuck test.
		return check.get(20, TimeUnit.SECONDS);
	}
}

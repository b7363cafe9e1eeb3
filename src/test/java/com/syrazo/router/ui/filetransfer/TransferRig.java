/*
 * Holds the set-up the transfer tests share: a temporary folder served by RouterStandIn, a
 * TransferService created on first use, and a wait for a task to end. Because Robolectric only
 * records service starts, tests call deliverToService after queuing work. awaitEnd then polls the
 * manager until the row leaves the waiting state or disappears.
 */
package com.syrazo.router.ui.filetransfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrazo.router.TestSupport;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;
import com.syrazo.router.ui.filetransfer.service.TransferService;
import com.syrazo.stub.RouterStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.concurrent.Callable;

/** Set-up shared by the transfer and recorder tests: the router stand-in, Wi-Fi, the service. */
public final class TransferRig {

	public final RouterStandIn router;
	public final File disk;
	/**
	 * Built from the first delivered intent and then reused, so later starts reach the same
	 * service instance.
	 */
	private ServiceController<TransferService> service;
	private int startId;

	/** Starts the router stand-in over a new folder, points the router setting at it, Wi-Fi up. */
	public TransferRig() throws Exception {
		disk = java.nio.file.Files.createTempDirectory("router-disk").toFile();
		router = TestSupport.router(disk);
	}

	public void stop() {
		router.stop();
	}

	/** Hands the intents the app started to TransferService, in order, as Android does. */
	public void deliverToService() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(TransferService.class, intent).create();
			}
			// Each start gets a new, increasing start id.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Waits until the task has left the waiting state, and returns its row. */
	public static TransferInfo awaitEnd(final TransferManager manager, final long id) throws Exception {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				TransferInfo info = manager.get(id);
				// A missing row counts as ended, so for a deleted task the wait stops and the
				// method returns null.
				return info == null || TransferInfo.isStatusCompleted(info.mCompletedStatus);
			}
		});
		return manager.get(id);
	}

	/** A file on the router's disk, relative to the first volume. */
	public File onRouter(String path) {
		return new File(disk, path);
	}
}

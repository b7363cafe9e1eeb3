/*
 * Tests the camera screen's capture flow without a camera. shoot clicks a capture button, takes
 * the started intent, writes three bytes to the file named in EXTRA_OUTPUT and returns RESULT_OK
 * as a camera app would. The jpjc_position preference chooses where the shot goes: true queues an
 * upload that TransferRig carries to a router, false keeps it local with no upload task.
 */
package com.syrazo.router.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.util.FileUtils;
import com.syrazo.router.ui.filetransfer.TransferRig;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** 即拍即传: the shot lands in CAMERA_PATH and is queued for the router when the place is cloud. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/**
	 * Returns the file the activity asked the camera to fill; the bytes are written before the
	 * result is delivered, so the file exists when the activity handles it.
	 */
	private File shoot(CameraActivity camera, int button, String action) throws Exception {
		camera.findViewById(button).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(action, shot.intent.getAction());
		File file = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
		return file;
	}

	@Test
	public void photoShotAndUploadedWhenPlaceIsCloud() throws Exception {
		TransferRig rig = new TransferRig();
		try {
			PreferencesUtils.setBoolean("jpjc_position", true);
			CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
			// The photo is saved in CAMERA_PATH and named Pic_ plus 14 digits.
			File photo = shoot(camera, R.id.btn_camera_photo, MediaStore.ACTION_IMAGE_CAPTURE);
			assertEquals(RouterApplication.CAMERA_PATH, photo.getParentFile());
			assertTrue(photo.getName().matches("Pic_[0-9]{14}\\.jpg"));
			TransferManager manager = new TransferManager(camera);
			List<TransferInfo> uploads = manager.queryUploadTask();
			// Exactly one upload task is queued once the result arrives.
			assertEquals(1, uploads.size());
			// deliverToService runs the queued task, and awaitEnd waits for it to end with status
			// 200.
			rig.deliverToService();
			assertEquals(200, TransferRig.awaitEnd(manager, uploads.get(0).mId).mCompletedStatus);
			// On the router the file sits under 即拍即传, then a folder from getyyyMMdd of its
			// modified time, then its name, and holds the three written bytes.
			assertEquals(3, rig.onRouter("即拍即传/" + FileUtils.getyyyMMdd(photo.lastModified()) + "/" + photo.getName()).length());
		} finally {
			rig.stop();
		}
	}

	@Test
	public void videoKeptLocalWhenPlaceIsLocal() throws Exception {
		// Set before the activity is built, so the screen starts with the local place.
		PreferencesUtils.setBoolean("jpjc_position", false);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		File video = shoot(camera, R.id.btn_camera_video, MediaStore.ACTION_VIDEO_CAPTURE);
		assertTrue(video.getName().matches("Vid_[0-9]{14}\\.mp4"));
		assertTrue(video.exists());
		// A local place queues nothing for upload.
		assertEquals(0, new TransferManager(camera).queryUploadTask().size());
	}
}

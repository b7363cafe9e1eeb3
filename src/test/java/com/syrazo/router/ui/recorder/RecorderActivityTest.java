/*
 * Robolectric tests that drive RecorderActivity through its buttons and then check the side
 * effects: the rename dialog, the queued transfer task in TransferManager, the file arriving
 * through TransferRig, and the saved-recordings list. Robolectric's recorder writes no audio, so
 * the tests use reflection on the activity's myRecAudioFile field and write the bytes themselves
 * after every start or resume. The second test feeds call-state changes through shadow
 * TelephonyManagers and a broadcast, then checks the tip text and that destroying the activity
 * releases mMediaRecorder01.
 */
package com.syrazo.router.ui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.router.fileshare.util.FileUtils;
import com.syrazo.router.ui.filetransfer.TransferRig;
import com.syrazo.router.ui.filetransfer.service.TransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** Recording, naming and queueing a recording for the router, then finding it in the list. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

	/**
	 * Built fresh in setUp and stopped in tearDown, which JUnit runs after every test even when it
	 * fails.
	 */
	private TransferRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new TransferRig();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void namedRecordingIsUploadedAndListed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		// The recording file exists only once imgPlay has been clicked, so the field is read after
		// this click.
		activity.findViewById(R.id.imgPlay).performClick();
		// What the microphone would have written into the recorder's file.
		Field field = RecorderActivity.class.getDeclaredField("myRecAudioFile");
		field.setAccessible(true);
		File recording = (File) field.get(activity);
		Files.write(recording.toPath(), "#!AMR\nsound".getBytes("UTF-8"));
		activity.findViewById(R.id.imgStop).performClick();

		// This expects the rename dialog opened by imgStop to be the most recently shown dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.rename)).setText("会议");
		dialog.findViewById(R.id.btnDialogPositive).performClick();

		// There is no wait before this query, so clicking the positive button must already have
		// queued exactly one task.
		TransferManager manager = new TransferManager(activity);
		List<RecorderBeans> queued = manager.queryTransferTask("video_record", true);
		assertEquals(1, queued.size());
		String folder = "即录即传/" + FileUtils.getyyyMMdd(new File(recording.getParent(), "会议.amr").lastModified());
		assertEquals(folder, queued.get(0).getStorage_dir());
		assertEquals("会议.amr", queued.get(0).getFileName());

		// Nothing is uploaded until the rig hands the queue to the service; awaitEnd then blocks
		// until this task finishes.
		rig.deliverToService();
		assertEquals(200, TransferRig.awaitEnd(manager, queued.get(0).getId()).mCompletedStatus);
		assertEquals(11, rig.onRouter(folder + "/会议.amr").length());
		assertFalse(new File(recording.getParent(), "会议.amr").exists());

		activity.findViewById(R.id.imgList).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.lstRecord);
		// The list adapter is filled asynchronously after imgList is clicked, so the test polls
		// until it holds the one uploaded recording.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("会议.amr", ((RecorderBeans) list.getAdapter().getItem(0)).getFileName());
		assertTrue(activity.findViewById(R.id.fl_recorder_record_LinearLayout2).isShown());
	}

	@Test
	public void callPausesOnlyARunningRecordingAndDestroyReleasesTheMicrophone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class).setup();
		RecorderActivity activity = controller.get();
		TextView tip = (TextView) activity.findViewById(R.id.txtRecordTip);
		activity.findViewById(R.id.imgPlay).performClick();
		record(activity);
		// Paused by the user: a call neither resumes it nor, when it ends, lets it resume.
		activity.findViewById(R.id.imgPause).performClick();
		call(activity, TelephonyManager.CALL_STATE_RINGING);
		assertEquals("已暂停,点击继续...", tip.getText().toString());
		call(activity, TelephonyManager.CALL_STATE_IDLE);
		assertEquals("已暂停,点击继续...", tip.getText().toString());
		// Recording: the call pauses it and its end resumes it.
		activity.findViewById(R.id.imgPause).performClick();
		record(activity);
		call(activity, TelephonyManager.CALL_STATE_RINGING);
		assertEquals("已暂停,点击继续...", tip.getText().toString());
		call(activity, TelephonyManager.CALL_STATE_IDLE);
		assertEquals("正在录音...", tip.getText().toString());
		record(activity);

		// The recorder is captured before destroy so its shadow state can still be checked
		// afterwards.
		Field field = RecorderActivity.class.getDeclaredField("mMediaRecorder01");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(activity);
		// Pausing, stopping and destroying in this order mirrors a normal exit, and the recorder
		// must end up released.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	/** Tells the app that the phone's call state changed, as Android does. */
	private static void call(RecorderActivity activity, int state) {
		// The state is set on both the activity's and the application's TelephonyManager, so
		// either context returns the new call state.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(state);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(state);
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling the main looper runs the broadcast receiver before the caller asserts on the tip
		// text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the microphone would have written into the recorder's current file. */
	private static void record(RecorderActivity activity) throws Exception {
		Field field = RecorderActivity.class.getDeclaredField("myRecAudioFile");
		field.setAccessible(true);
		Files.write(((File) field.get(activity)).toPath(), "#!AMR\nsound".getBytes("UTF-8"));
	}
}

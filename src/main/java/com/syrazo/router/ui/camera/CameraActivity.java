/*
 * Each button starts the camera app with an output file named from the prefix and capture time.
 * The path is kept across activity recreation so the result can still find the file. When the
 * result arrives, a cancelled or empty capture is deleted. Otherwise, if jpjc_position is true,
 * which it is by default, the file is queued for upload with TransferManager; if false, it only
 * stays on the device.
 */
package com.syrazo.router.ui.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.util.FileUtils;
import com.syrazo.router.ui.filetransfer.service.TransferManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 即拍即传: takes a picture or a video with the camera app into RouterApplication.CAMERA_PATH as
 * Pic_/Vid_ plus the capture time, and queues it for upload to the router's 即拍即传 folder when
 * the More tab's place (jpjc_position) says cloud.
 */
public class CameraActivity extends RouterActivity implements View.OnClickListener {

	static final int REQUEST_PHOTO = 1;
	static final int REQUEST_VIDEO = 2;
	/**
	 * The file of the capture now under way, or null when none is pending.
	 */
	private File mediaFile;
	private TextView txtTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		txtTip = (TextView) findViewById(R.id.txt_camera_tip);
		findViewById(R.id.btn_camera_photo).setOnClickListener(this);
		findViewById(R.id.btn_camera_video).setOnClickListener(this);
		findViewById(R.id.btn_camera_back).setOnClickListener(this);
		// The activity may be recreated while the camera app is open, so the pending path is
		// restored here.
		if (savedInstanceState != null && savedInstanceState.getString("media") != null) {
			mediaFile = new File(savedInstanceState.getString("media"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mediaFile != null) {
			outState.putString("media", mediaFile.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_photo:
			capture(MediaStore.ACTION_IMAGE_CAPTURE, "Pic_", ".jpg", REQUEST_PHOTO);
			break;
		case R.id.btn_camera_video:
			capture(MediaStore.ACTION_VIDEO_CAPTURE, "Vid_", ".mp4", REQUEST_VIDEO);
			break;
		case R.id.btn_camera_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void capture(String action, String prefix, String ext, int requestCode) {
		File dir = RouterApplication.CAMERA_PATH;
		dir.mkdirs();
		// Second precision in the US locale gives 14 ASCII digits; two captures in the same second
		// get the same name.
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		mediaFile = new File(dir, prefix + time + ext);
		// The camera app writes straight into the file:// address.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			txtTip.setText("没有可用的相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no pending capture, for example a second delivery, is ignored.
		if (mediaFile == null) {
			return;
		}
		// Both a cancel and an empty or missing file count as cancelled, and any leftover file is
		// removed.
		if (resultCode != RESULT_OK || !mediaFile.exists() || mediaFile.length() == 0) {
			mediaFile.delete();
			txtTip.setText("已取消拍摄");
		} else if (PreferencesUtils.getBoolean("jpjc_position", true)) {
			TransferManager transferManager = new TransferManager(this);
			TransferManager.Request request = new TransferManager.Request(mediaFile.getPath());
			// The folder is named from the file's modification time, so a capture taken just
			// before midnight and saved after it goes under the later day.
			request.setDestinationInExternalPublicDir("即拍即传/" + FileUtils.getyyyMMdd(mediaFile.lastModified()), mediaFile.getName());
			transferManager.addUploadTask(request, false, "camera");
			txtTip.setText("已加入上传列表：" + mediaFile.getName());
		} else {
			txtTip.setText("已保存到本地：" + mediaFile.getPath());
		}
		// Cleared so a later result cannot act on this file again.
		mediaFile = null;
	}
}

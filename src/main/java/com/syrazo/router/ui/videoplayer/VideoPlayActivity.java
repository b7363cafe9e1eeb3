package com.syrazo.router.ui.videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syrazo.router.application.RouterApplication;

import java.util.HashMap;
import java.util.Map;

/** Plays the video of the intent's URI (a phone file, or a router URL with the router's account). */
public class VideoPlayActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		Uri uri = getIntent().getData();
		if (uri != null) {
			mVideoView.setMediaController(new MediaController(this));
			Map<String, String> headers = new HashMap<String, String>();
			String user = RouterApplication.getInstance().getWebUser();
			if (user != null && uri.getScheme() != null && uri.getScheme().startsWith("http")) {
				String account = user + ":" + RouterApplication.getInstance().getWebPassword();
				headers.put("Authorization", "Basic " + Base64.encodeToString(account.getBytes(), Base64.NO_WRAP));
			}
			mVideoView.setVideoURI(uri, headers);
			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}

/*
 * Shows a full-screen VideoView that plays the intent's data URI with the standard media controls.
 * Playback pauses whenever the activity leaves the foreground, and it is released when the
 * activity is destroyed.
 */
package com.syrazo.router.ui.videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video of the intent's URI (a phone file, or a router URL). */
public class VideoPlayActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		Uri uri = getIntent().getData();
		// With no data URI the view stays empty and nothing starts, but onPause and onDestroy
		// still call pause and stopPlayback on it.
		if (uri != null) {
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.setVideoURI(uri);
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

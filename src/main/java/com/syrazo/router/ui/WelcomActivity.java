/*
 * Shows the welcome layout and, 1.5 seconds later, opens MainActivity and finishes itself.
 */
package com.syrazo.router.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;

/**
 * The launcher: shows the welcome page for a moment, then opens MainActivity.
 */
public class WelcomActivity extends RouterActivity {

	public static final int WELCOME_TIME = 1500;
	private final Handler handler = new Handler();

	private final Runnable openMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(WelcomActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_welcome);
		handler.postDelayed(openMain, WELCOME_TIME);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending task keeps an activity left early from opening MainActivity later.
		handler.removeCallbacks(openMain);
		super.onDestroy();
	}
}

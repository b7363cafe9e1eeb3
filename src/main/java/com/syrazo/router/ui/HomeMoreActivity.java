/*
 * Shows a static "more" screen whose only behaviour is closing itself when its close button is
 * tapped, which returns to the caller.
 */
package com.syrazo.router.ui;

import android.os.Bundle;
import android.view.View;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;

public class HomeMoreActivity extends RouterActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_more);
		
		findViewById(R.id.btnClosePreview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

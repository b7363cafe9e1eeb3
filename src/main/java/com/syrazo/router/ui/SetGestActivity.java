/*
 * Turns the gesture lock on or off and links to the screen that draws a new gesture. The choice is
 * stored as the string gestureFlag in the "pisentong" preferences: "1" on, "2" off, "0" never set.
 * These are the same values MoreFragment reads to label its gesture row. The table row with
 * further gesture options is shown only while the lock is on.
 */
package com.syrazo.router.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;

public class SetGestActivity extends RouterActivity {

	public static final String PREF_GEST_LOCK = "gest_lock";
	private SharedPreferences preferences;
	private ToggleButton tbtnGestLock;
	private View vewTlSetgestTable;
	private String gestureFlag ;
	private Boolean gestureFlagboolean=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_set_gest);

		preferences = this.getSharedPreferences("pisentong", Context.MODE_PRIVATE);
		initViews();
	}

	public void onGesturesClick(View view) {
		// finish removes this screen, so leaving the create screen does not come back here.
		Intent intent = new Intent(this, SetGestCreateActivity.class);
		startActivity(intent);
		finish();
	}

	public void backOnclick(View view) {
		finish();
	}

	private void initViews() {
		tbtnGestLock = (ToggleButton) findViewById(R.id.tbtn_gest_lock);
		vewTlSetgestTable = findViewById(R.id.ltrow_tl_set_gest_table);
		gestureFlag = preferences.getString("gestureFlag","0");			
		
		// Only "1" counts as on; both "0" and "2" start the toggle unchecked.
		if(gestureFlag.equals("1")){
			gestureFlagboolean = true;
		}else{
			gestureFlagboolean = false;
		}
		
		tbtnGestLock.setChecked(gestureFlagboolean);
		vewTlSetgestTable.setVisibility(gestureFlagboolean ? View.VISIBLE : View.GONE);

		tbtnGestLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					gestureFlag = "1";
				}else{
					gestureFlag = "2";	
				}
				// commit writes to disk synchronously and returns once the write is done.
				preferences.edit().putString("gestureFlag", gestureFlag).commit();
				// Passes the value the button already has, so the listener is not triggered again.
				tbtnGestLock.setChecked(isChecked);
				vewTlSetgestTable.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
	}

}

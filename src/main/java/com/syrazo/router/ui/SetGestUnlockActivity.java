/*
 * Reads the stored pattern, drawn with the same nine-dot PatternPad, and closes itself once the
 * pattern drawn matches it. The pad is cleared after every attempt. Back can also close
 * MainActivity, but only when the packname extra names MainActivity.
 */
package com.syrazo.router.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;

/**
 * Asks for the gesture pattern stored by SetGestCreateActivity before the screen named by the
 * "packname" extra can be used. The right pattern uncovers it; back closes it (MainActivity's
 * "mark" = "close").
 */
public class SetGestUnlockActivity extends RouterActivity {

	private SetGestCreateActivity.PatternPad pad;
	private TextView txtTip;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to the empty string when no pattern has been saved.
		password = getSharedPreferences("pisentong", Context.MODE_PRIVATE).getString(SetGestCreateActivity.PREF_GEST_PASSWORD, "");
		setContentView(R.layout.set_gest_pattern);
		txtTip = (TextView) findViewById(R.id.txt_gest_tip);
		txtTip.setText("请绘制手势密码解锁");
		pad = new SetGestCreateActivity.PatternPad(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pattern = pad.getPattern();
				pad.clear();
				// Exact string comparison, so the same dots in a different order fail.
				if (pattern.equals(password)) {
					finish();
				} else {
					txtTip.setText("手势密码错误，请重新绘制");
				}
			}
		});
		// No pattern has been drawn yet, so there is nothing to ask for.
		if (password.length() == 0) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// With any other packname, or none, back only closes this screen and uncovers what lies
		// under it.
		if ("MainActivity".equals(getIntent().getStringExtra("packname"))) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("mark", "close");
			// CLEAR_TOP brings an existing MainActivity to the top, closing the activities above
			// it, so it receives the close mark.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
}

/*
 * A drawn pattern is the sequence of dot indexes, one digit per dot, collected by PatternPad and
 * read when OK is pressed. The first pattern long enough to be accepted is kept in firstPattern. A
 * second matching pattern is saved and the activity closes. A mismatch discards the first pattern
 * and starts again.
 */
package com.syrazo.router.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;

/**
 * Draws a gesture pattern and asks for it a second time; when both match it is stored in the
 * "pisentong" preferences (gesturePassword) and the lock is switched on (gestureFlag "1").
 */
public class SetGestCreateActivity extends RouterActivity {

	static final String PREF_GEST_PASSWORD = "gesturePassword";
	/**
	 * A pattern shorter than this is rejected and does not count as either draw.
	 */
	static final int MIN_DOTS = 4;
	private PatternPad pad;
	private TextView txtTip;
	/**
	 * Null until a first acceptable pattern is drawn; reset to null when the second draw differs.
	 */
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_gest_pattern);
		txtTip = (TextView) findViewById(R.id.txt_gest_tip);
		txtTip.setText("请绘制手势密码，至少连接" + MIN_DOTS + "个点");
		pad = new PatternPad(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pad is assigned when the constructor returns, before any button can be pressed,
				// so it is never null here.
				onPatternDone(pad.getPattern());
			}
		});
	}

	private void onPatternDone(String pattern) {
		// The pad is cleared before every outcome, so each attempt starts with all dots enabled.
		pad.clear();
		// Example: tapping dots 0, 1 and 2 gives "012", length 3, which is fewer than 4 and
		// rejected.
		if (pattern.length() < MIN_DOTS) {
			txtTip.setText("至少连接" + MIN_DOTS + "个点，请重新绘制");
		} else if (firstPattern == null) {
			firstPattern = pattern;
			txtTip.setText("请再次绘制手势密码");
		} else if (firstPattern.equals(pattern)) {
			SharedPreferences preferences = getSharedPreferences("pisentong", Context.MODE_PRIVATE);
			// commit writes synchronously, so the pattern is stored before finish.
			preferences.edit().putString(PREF_GEST_PASSWORD, pattern).putString("gestureFlag", "1").commit();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			firstPattern = null;
			txtTip.setText("两次绘制不一致，请重新绘制");
		}
	}

	/**
	 * The nine dots of set_gest_pattern: each tapped dot joins the pattern once, in order.
	 */
	static class PatternPad implements View.OnClickListener {
		private static final int[] DOTS = { R.id.gest_dot_0, R.id.gest_dot_1, R.id.gest_dot_2, R.id.gest_dot_3,
				R.id.gest_dot_4, R.id.gest_dot_5, R.id.gest_dot_6, R.id.gest_dot_7, R.id.gest_dot_8 };
		private final Activity activity;
		private final StringBuilder pattern = new StringBuilder();

		PatternPad(Activity activity, View.OnClickListener onDone) {
			this.activity = activity;
			for (int id : DOTS) {
				activity.findViewById(id).setOnClickListener(this);
			}
			activity.findViewById(R.id.btn_gest_reset).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clear();
				}
			});
			activity.findViewById(R.id.btn_gest_ok).setOnClickListener(onDone);
		}

		@Override
		public void onClick(View v) {
			// Appends the dot's index: tapping the top row and then the centre dot gives "0124".
			for (int i = 0; i < DOTS.length; i++) {
				if (DOTS[i] == v.getId()) {
					pattern.append(i);
					// A disabled dot cannot be tapped again, so each digit appears at most once
					// until clear enables all dots again.
					v.setEnabled(false);
				}
			}
		}

		String getPattern() {
			return pattern.toString();
		}

		void clear() {
			pattern.setLength(0);
			for (int id : DOTS) {
				activity.findViewById(id).setEnabled(true);
			}
		}
	}
}

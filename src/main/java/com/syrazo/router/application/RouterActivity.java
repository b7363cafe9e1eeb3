package com.syrazo.router.application;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.syrazo.router.R;

/**
 * Base of the app's screens: the shared title bar (a TextView txtTitle, a backButton whose
 * android:onClick is backOnclick) and the application object.
 */
public class RouterActivity extends FragmentActivity {

	protected static final String TAG = "RouterActivity";

	@Override
	public RouterApplication getApplicationContext() {
		return (RouterApplication) super.getApplicationContext();
	}

	public void setTitle(String title) {
		super.setTitle(title);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
	}

	public void backOnclick(View view) {
		finish();
	}

	/** Closes every screen of the app. */
	public void finishApplication() {
		getApplicationContext().finishAllActivities();
	}
}

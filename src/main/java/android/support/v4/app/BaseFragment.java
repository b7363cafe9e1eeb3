package android.support.v4.app;

import android.view.KeyEvent;

/**
 * The app's fragment base: the host activity passes key presses on through onKeyDown.
 */
public class BaseFragment extends Fragment {

	/** True when the fragment consumed the key; the default consumes nothing. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}

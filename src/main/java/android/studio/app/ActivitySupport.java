package android.studio.app;

import android.app.Activity;

/**
 * Base activity of the android.studio screens.
 */
public class ActivitySupport extends Activity {
}

package android.studio.os;

import android.content.Context;
import android.util.DisplayMetrics;

public class EnvironmentUtils {

	/** The screen's size and density. */
	public static DisplayMetrics getResolution(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}

package android.studio.service.window;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that a WindowController shows in its window and keeps on its back stack.
 */
public class WindowViewBase extends FrameLayout {

	public WindowViewBase(Context context) {
		super(context);
	}
}

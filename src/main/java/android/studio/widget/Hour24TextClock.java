/*
 * TextClock that reports 24-hour mode whatever the system setting is, so the clock always uses its
 * 24-hour format.
 */
package android.studio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * 替代可显示为12/24小时制的TextClock，强制显示为24小时制
 */
public class Hour24TextClock extends TextClock {

    public Hour24TextClock(Context context) {
        super(context);
    }

    public Hour24TextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean is24HourModeEnabled() {
        // This constant replaces the system setting check that TextClock uses to pick a format.
        return true;
    }
}

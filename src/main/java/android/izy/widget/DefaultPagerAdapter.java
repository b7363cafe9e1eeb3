package android.izy.widget;

import android.view.View;

/**
 * A pager adapter whose pages are the views added to it.
 */
public class DefaultPagerAdapter extends BasePagerAdapter<View> {
}

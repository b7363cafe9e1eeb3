/*
 * Pager adapter whose pages are plain views; it uses BasePagerAdapter unchanged.
 */
package android.studio.view.widget;

import android.view.View;

public class SimplePagerAdapter extends BasePagerAdapter<View> {

}

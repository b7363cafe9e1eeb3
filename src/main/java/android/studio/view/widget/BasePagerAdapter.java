package android.studio.view.widget;

/**
 * A pager adapter over a list of items; an item that is a View is shown as its page.
 */
public class BasePagerAdapter<T> extends android.izy.widget.BasePagerAdapter<T> {
}

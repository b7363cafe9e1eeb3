package android.izy.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over a list of items. An item that is a View is shown as its page.
 */
public class BasePagerAdapter<T> extends PagerAdapter {

	private final List<T> data = new ArrayList<T>();

	public List<T> getData() {
		return data;
	}

	public void add(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T item = getItem(position);
		if (item instanceof View) {
			View view = (View) item;
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

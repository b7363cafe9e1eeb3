package android.izy.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses give getView. Changes made through these
 * methods refresh the views; changes made on getData() need notifyDataSetChanged().
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private List<T> data = new ArrayList<T>();
	private boolean notifyOnChange = true;

	public List<T> getData() {
		return data;
	}

	/** Replaces the items; null gives an empty list. */
	public void setData(List<T> data) {
		this.data = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void add(T item) {
		data.add(item);
		if (notifyOnChange) notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> items) {
		data.addAll(items);
		if (notifyOnChange) notifyDataSetChanged();
	}

	public void remove(T item) {
		data.remove(item);
		if (notifyOnChange) notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		if (notifyOnChange) notifyDataSetChanged();
	}

	/** The position of the item (by equals), or -1. */
	public int getPosition(T item) {
		return data.indexOf(item);
	}

	public void sort(Comparator<? super T> comparator) {
		Collections.sort(data, comparator);
		if (notifyOnChange) notifyDataSetChanged();
	}

	/** With false, add, remove, clear and sort leave the refresh to notifyDataSetChanged(), which sets it back to true. */
	public void setNotifyOnChange(boolean notifyOnChange) {
		this.notifyOnChange = notifyOnChange;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		notifyOnChange = true;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

package android.studio.view.widget;

import android.content.Context;
import android.izy.widget.BaseListAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A list adapter that shows each item's text in a one-line row; subclasses may give richer rows.
 */
public class SimpleBaseAdapter<T> extends BaseListAdapter<T> {

	private final Context context;

	public SimpleBaseAdapter(Context context) {
		this.context = context;
	}

	public SimpleBaseAdapter(Context context, List<T> data) {
		this.context = context;
		setData(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(getItem(position)));
		return convertView;
	}
}

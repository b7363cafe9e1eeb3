package com.syrazo.router.ui.phone.flashtransfer;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.core.filemanager.ResourceInfo;
import com.syrazo.router.ui.phone.resource.OnSelectedCountChangeListener;
import com.zalvotor.listheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a flash-transfer page under one header ("n个应用"): a tick box each; a long press
 * ticks the row too. Each change of the selection is reported with its count.
 */
public class FlashTransferListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context context;
	private List<ResourceInfo> data = new ArrayList<ResourceInfo>();
	private final List<ResourceInfo> selected = new ArrayList<ResourceInfo>();
	private int fileTypeString;
	private OnSelectedCountChangeListener countListener;
	private AdapterView.OnItemLongClickListener longClickListener;

	public FlashTransferListAdapter(Context context) {
		this.context = context;
	}

	public void setFileTypeString(int resId) {
		fileTypeString = resId;
	}

	public void setOnSelectedCountChangeListener(OnSelectedCountChangeListener listener) {
		countListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		longClickListener = listener;
	}

	public void setData(List<ResourceInfo> data) {
		this.data = data;
		selected.retainAll(data);
	}

	public List<ResourceInfo> getSelectedData() {
		return new ArrayList<ResourceInfo>(selected);
	}

	public void reset() {
		selected.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ResourceInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flash_transfer_list_item, parent, false);
		}
		final ResourceInfo info = data.get(position);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.chkFlashSelect);
		((TextView) convertView.findViewById(R.id.txtFlashName)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.txtFlashSize)).setText(Formatter.formatFileSize(context, info.getSize()));
		check.setOnCheckedChangeListener(null);
		check.setChecked(selected.contains(info));
		check.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
				select(info, isChecked);
			}
		});
		final View row = convertView;
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				check.setChecked(true);
				return longClickListener != null
						&& longClickListener.onItemLongClick((AdapterView<?>) parent, row, position, position);
			}
		});
		return convertView;
	}

	private void select(ResourceInfo info, boolean isChecked) {
		if (isChecked && !selected.contains(info)) {
			selected.add(info);
		} else if (!isChecked) {
			selected.remove(info);
		}
		if (countListener != null) {
			countListener.selectedCount(selected.size());
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		header.setPadding(16, 8, 16, 8);
		header.setText(data.size() + (fileTypeString != 0 ? context.getString(fileTypeString) : ""));
		return header;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
}

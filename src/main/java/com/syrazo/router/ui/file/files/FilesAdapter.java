/*
 * Adapts the shared FileItemSet to a list or grid: count and rows are read straight from the set
 * at draw time, so once FileManager has filled it, refresh redraws everything. Each row's icon,
 * name, size and date line, favourite star and checkbox are set from its FileItemForOperation and
 * the current view mode.
 */
package com.syrazo.router.ui.file.files;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.utils.Helper;

/** Rows of a FileItemSet: icon, name, size and date, favourite star, selection box. */
public class FilesAdapter extends BaseAdapter {

	protected final Context mContext;
	protected final FileItemSet mData;
	protected final FileManager.FileFilter mFilter;
	/**
	 * Starts in grid mode, where the size and date line is hidden.
	 */
	protected FileManager.ViewMode mViewMode = FileManager.ViewMode.GRIDVIEW;
	protected boolean mIsFileLantransfer;

	public FilesAdapter(Context context, FileItemSet data, FileManager.FileFilter filter) {
		mContext = context;
		mData = data;
		mFilter = filter;
	}

	public void setViewMode(FileManager.ViewMode viewMode) {
		mViewMode = viewMode;
	}

	public void setIsFileLantransfer(boolean isFileLantransfer) {
		mIsFileLantransfer = isFileLantransfer;
	}

	/** Shows the set again after a query. */
	public void refresh() {
		// Needed after the set changes, because the adapter keeps no copy of the rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.getFileItems().size();
	}

	@Override
	public FileItemForOperation getItem(int position) {
		return mData.getFileItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids don't follow an item across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and every view in the row is reset below, so nothing from the row's
		// previous item remains.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.file_file_list_item, null);
		}
		FileItemForOperation op = getItem(position);
		FileItem item = op.getFileItem();
		((ImageView) convertView.findViewById(R.id.imgFileIcon)).setImageResource(item.getIconResId());
		((TextView) convertView.findViewById(R.id.txtFileName)).setText(item.getFileName());
		TextView size = (TextView) convertView.findViewById(R.id.txtFileSize);
		// Folders show only the date; files show the formatted size, two spaces, then the date.
		size.setText(item.isDirectory() ? item.getModifyDateOfYmdhm()
				: Helper.formatFromSize(item.getFileSize()) + "  " + item.getModifyDateOfYmdhm());
		size.setVisibility(mViewMode == FileManager.ViewMode.LISTVIEW ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.imgFavIcon).setVisibility(op.isIsfav() ? View.VISIBLE : View.GONE);
		ImageView check = (ImageView) convertView.findViewById(R.id.imgCheckbox);
		// selectState 0 hides the box, 2 shows it ticked, and any other value shows it empty.
		check.setVisibility(op.getSelectState() == 0 ? View.GONE : View.VISIBLE);
		check.setImageResource(op.getSelectState() == 2 ? R.drawable.file_select : R.drawable.file_noselect);
		return convertView;
	}
}

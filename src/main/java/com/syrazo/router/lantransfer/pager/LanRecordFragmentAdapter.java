/*
 * List adapter that binds each LanFileInfo record to a row layout. Inflated rows are reused
 * through a ViewHolder kept under tag key Integer.MAX_VALUE. Checkbox and delete clicks on a row
 * go to one registered OnItemLanRecordClickListener, which receives that row's item. Choice mode
 * switches every row between showing a checkbox and showing the direction and device icons, and
 * changing the mode rebinds the visible rows. Status text and color come from the static helpers
 * called on TransportLanRecordFragment.
 */
package com.syrazo.router.lantransfer.pager;

import android.content.Context;
import android.izy.widget.BaseListAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.lantransfer.service.LanFileInfo;

/**
 * 传输记录 adapter
 */
public class LanRecordFragmentAdapter extends BaseListAdapter<LanFileInfo> {
	static final int CHOICE_NONE = 0;
	static final int CHOICE_CHECK_ALL = 1;
	static final int CHOICE_UNSELECT_ALL = 2;
	private boolean mIsChoiceMode;

	/**
	 * notifyDataSetChanged makes the list rebind its rows, so the checkbox and icon visibility
	 * below follows the new mode right away.
	 */
	public void setChoiceMode(boolean choiceMode) {
		this.mIsChoiceMode = choiceMode;
		notifyDataSetChanged();// 刷新
	}

	/**
	 * 传输列表正在选择标记
	 */
	public boolean ismIsChoiceMode() {
		return mIsChoiceMode;
	}

	/**
	 * Used only to inflate new rows in getView.
	 */
	private Context context;

	public LanRecordFragmentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Linear scan over the current items that returns the first item whose mId matches, or null
	 * when no item matches or the list is empty.
	 */
	public LanFileInfo getTransferInfoById(long downloadId) {
		for (int i = 0; i < getCount(); i++) {
			LanFileInfo info = getItem(i);
			if (info.mId == downloadId) {
				return info;
			}
		}
		return null;
	}

	/**
	 * A single listener; while it is null, checkbox and delete clicks are ignored.
	 */
	private OnItemLanRecordClickListener itemLanRecordClickListener;

	public void setOnItemLanRecordClickListener(OnItemLanRecordClickListener itemLanRecordClickListener) {
		this.itemLanRecordClickListener = itemLanRecordClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its views are looked up once; a recycled row gets its holder
		// back from the same key.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.router_lantransfer_record_list_item, null);

			
			holder = ViewHolder.newViewHolder(convertView);

			// The holder sits under a keyed tag so that the plain tag set to the item id further
			// down does not overwrite it.
			convertView.setTag(Integer.MAX_VALUE, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(Integer.MAX_VALUE);
		}

		LanFileInfo item = getItem(position);
		// The plain tag is the item's id, boxed as a Long, and is replaced on every bind.
		convertView.setTag(item.mId);
		holder.chkItem.setChecked(item.mChecked);
		// New listeners are created on each bind so they capture the current item; a recycled row
		// would otherwise report the item it showed before.
		holder.chkItem.setOnClickListener(chkItemClickListener(item));
		holder.txtActionName.setText(item.isSend() ? "发送给" : "来自于");
		holder.transferLayout.setBackgroundResource(item.isSend() ? R.drawable.lantransfer_record_send : R.drawable.lantransfer_record_recv);
		holder.txtPhoneModel.setText(item.userName);
		holder.imgFileIcon.setImageResource(item.getIconResId());
		holder.txtFileName.setText(item.mFileName);
		// INVISIBLE rather than GONE keeps the bar's space in the layout once the transfer has
		// succeeded.
		holder.proTransport.setVisibility(LanFileInfo.isStatusSuccess(item.mCompletedStatus) ? View.INVISIBLE : View.VISIBLE);
		holder.proTransport.setProgress(item.getProgress());
		holder.txtProgress.setText(TransportLanRecordFragment.getProgressText(item));
		holder.txtProgress.setTextColor(TransportLanRecordFragment.getProgressTextColor(item));

		holder.txtFileSize.setText(item.getTotalBytesString());
		holder.btnDelete.setOnClickListener(btnDeleteClickListener(item));

		// In choice mode only the checkbox shows and both direction icons are hidden.
		if (mIsChoiceMode) {
			holder.chkItem.setVisibility(View.VISIBLE);
			holder.imgRecvIcon.setVisibility(View.GONE);
			holder.imgSendIcon.setVisibility(View.GONE);
		} else {
			holder.chkItem.setVisibility(View.GONE);
			// Outside choice mode exactly one of the receive and send icons is visible, chosen by
			// isSend.
			holder.imgRecvIcon.setVisibility(item.isSend() ? View.GONE : View.VISIBLE);

			holder.imgSendIcon.setVisibility(item.isSend() ? View.VISIBLE : View.GONE);

			// The check trims and ignores case, so " iPhone " gets the iOS icon and any other
			// value gets the Android icon.
			if (item.phoneType.trim().equalsIgnoreCase("iphone")) {
				holder.imgRecvIcon.setBackgroundResource(R.drawable.router_lantransfer_user_ios);
				holder.imgSendIcon.setBackgroundResource(R.drawable.router_lantransfer_user_ios);
			} else {
				holder.imgRecvIcon.setBackgroundResource(R.drawable.router_lantransfer_user_android);
				holder.imgSendIcon.setBackgroundResource(R.drawable.router_lantransfer_user_android);
			}

		}
		return convertView;
	}

	/**
	 * The click listener reads the checkbox state after the click has toggled it, so clicking an
	 * unchecked box reports true. The item's own mChecked field is not changed here.
	 */
	private View.OnClickListener chkItemClickListener(final LanFileInfo item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemLanRecordClickListener != null) {
					itemLanRecordClickListener.onItemCheckedChanged(item, ((CheckBox) v).isChecked());
				}
			}
		};
	}

	/**
	 * Passes the bound item to the listener; this adapter does not remove anything itself.
	 */
	private View.OnClickListener btnDeleteClickListener(final LanFileInfo item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemLanRecordClickListener != null) {
					itemLanRecordClickListener.onItemDeleteClick(item);
				}
			}
		};
	}

	public interface OnItemLanRecordClickListener {
		void onItemCheckedChanged(LanFileInfo item, boolean isChecked);

		void onItemDeleteClick(LanFileInfo item);
	}

	/**
	 * Caches the row's child views so that binding skips the findViewById calls.
	 */
	public static class ViewHolder {
		public ImageView imgRecvIcon;
		public ViewGroup transferLayout;
		public TextView txtActionName;
		public TextView txtPhoneModel;
		public ImageView imgFileIcon;
		public TextView txtFileName;
		public ProgressBar proTransport;
		public TextView txtProgress;
		public TextView txtFileSize;
		public ImageView imgSendIcon;
		public ImageButton btnDelete;
		public CheckBox chkItem;

		/**
		 * Each cast must match the view type declared for that id in the row layout, or it throws
		 * ClassCastException.
		 */
		public static ViewHolder newViewHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.chkItem = (CheckBox) convertView.findViewById(R.id.chkItem);
			holder.imgRecvIcon = (ImageView) convertView.findViewById(R.id.imgRecvIcon);

			holder.transferLayout = (ViewGroup) convertView.findViewById(R.id.transferLayout);
			holder.txtActionName = (TextView) convertView.findViewById(R.id.txtActionName);
			holder.txtPhoneModel = (TextView) convertView.findViewById(R.id.txtPhoneModel);
			holder.imgFileIcon = (ImageView) convertView.findViewById(R.id.imgFileIcon);
			holder.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
			holder.proTransport = (ProgressBar) convertView.findViewById(R.id.proTransport);
			holder.txtProgress = (TextView) convertView.findViewById(R.id.txtProgress);
			holder.txtFileSize = (TextView) convertView.findViewById(R.id.txtFileSize);

			holder.imgSendIcon = (ImageView) convertView.findViewById(R.id.imgSendIcon);

			holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
			return holder;
		}
	}

}

/*
 * Adapts a copied list of RecorderBeans for a MyListView whose rows reveal a fixed-width delete
 * area on the right. Each row shows the name, the formatted size and a play panel. Edit mode shows
 * delete icons and hides every play panel; outside edit mode, only the row at clickPosition shows
 * its panel. Clicks on the play button and on the delete area are passed to the registered
 * listeners. toggleEdit, remove and setClickPosition do not refresh the list, so the caller must
 * call notifyDataSetChanged.
 */
package com.syrazo.router.ui.recorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.ui.file.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecordListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Always a separate list from the one the caller passed in, because the constructor and
	 * setData clone it; the beans inside are shared.
	 */
	ArrayList<RecorderBeans> data = new ArrayList<RecorderBeans>();

	/**
	 * Width given to each row's right-hand delete area as its layout width.
	 */
	private int mRightWidth = 0;
	private boolean isEdit = false;
	// 记录播放按钮点击的位置
	private int clickPosition = -1;

	private onRightItemClickListener mListener = null;
	private onPlayItemClickListener mplayListener = null;

	// 右侧按钮点击事件接口
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	// 播放点击事件接口
	public interface onPlayItemClickListener {
		void onPlayItemClick(View v, int position);
	}

	public RecordListAdapter(Context ctx, ArrayList<RecorderBeans> data,
                             int rightWidth) {
		mContext = ctx;
		// The clone is shallow, so later changes to the caller's list do not reach the adapter,
		// but changes to the beans do.
		this.data = (ArrayList<RecorderBeans>) data.clone();
		mRightWidth = rightWidth;
	}

	// 编辑模式
	public void toggleEdit() {
		this.isEdit = !isEdit;
	}

	// 是否为编辑模式
	public boolean isEdit() {
		return this.isEdit;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when items are removed.
		return position;
	}

	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ViewGroup item_left;
		ViewGroup item_right;
		TextView txtRecName;
		TextView item_right_txt;
		// 播放布局
		LinearLayout playLayout;
		// 录音时间
		TextView txtRecDate;
		// 录音长度
		TextView txtRecLength;
		// 播放
		ImageView imageButplay;
		ImageView imgDelete;
		// 进度条
		ProgressBar sekProgress;
	}

	@Override
	public View getView(final int position, View convertView,
						final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.router_recorder_record_item, parent, false);
			holder = new ViewHolder();
			holder.imgDelete = (ImageView) convertView
					.findViewById(R.id.imgDelete);
			holder.item_left = (ViewGroup) convertView
					.findViewById(R.id.itemContentLayout);
			holder.item_right = (ViewGroup) convertView
					.findViewById(R.id.itemDeletelayout);
			holder.txtRecName = (TextView) convertView
					.findViewById(R.id.txtRecName);
			holder.txtRecDate = (TextView) convertView
					.findViewById(R.id.txtRecDate);
			holder.txtRecLength = (TextView) convertView
					.findViewById(R.id.txtRecLength);
			// 声音布局
			holder.playLayout = (LinearLayout) convertView
					.findViewById(R.id.playLayout);
			holder.imageButplay = (ImageView) convertView
					.findViewById(R.id.imageButplay);
			holder.sekProgress = (ProgressBar) convertView
					.findViewById(R.id.sekProgress);
			// Set only when a row is inflated: the size stays visible and the date stays
			// invisible, although the date text is still filled on every bind.
			holder.txtRecLength.setVisibility(View.VISIBLE);
			holder.txtRecDate.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Layout params are reset on every bind: the content fills the row and the right area
		// takes mRightWidth, so the right area sits beside the content until the list swipes it
		// into view.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		final RecorderBeans br = data.get(position);

		// Every click handler below is replaced on each bind, so recycled rows never keep the
		// previous item's position.
		holder.imgDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		final View view = convertView;
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Assumes the parent is a MyListView; any other list would throw
				// ClassCastException. The icon opens this row's delete area instead of deleting
				// directly.
				MyListView listView = (MyListView) parent;
				listView.showRight(view);
			}
		});

		holder.imageButplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mplayListener != null) {
					// Passes the whole row view, not the button, so the listener can find the
					// row's other views.
					mplayListener.onPlayItemClick(view, position);
				}
			}
		});

		holder.txtRecName.setText(br.getFileName());
		holder.txtRecLength.setText(Helper
				.formatFromSize(br.getSize()));

		// getDate is used as epoch milliseconds; the pattern shows year, month, day, hour and
		// minute with Chinese unit characters in the default locale.
		Date date = new Date(br.getDate());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日  HH:mm",
				Locale.getDefault());
		holder.txtRecDate.setText(sdf1.format(date));
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		// Edit mode takes priority, so a playing row also hides its panel while editing.
		if (isEdit) {
			holder.playLayout.setVisibility(View.GONE);
		} else {
			if (position == clickPosition) {
				// 点击状态
				holder.playLayout.setVisibility(View.VISIBLE);
			} else {
				holder.playLayout.setVisibility(View.GONE);
			}
		}
		MyListView listView = (MyListView) parent;
		// Closes any delete area left open on a recycled row, so a swipe on one item does not
		// appear on another.
		listView.hiddenRight(view);
		// The progress bar only shows progress and does not respond to the user.
		holder.sekProgress.setEnabled(false);
		return convertView;
	}

	// 删除监听事件
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	// 点击事件监听
	public void setonPlayItemClickListener(onPlayItemClickListener layListener) {
		mplayListener = layListener;
	}

	public void setData(ArrayList<RecorderBeans> data) {
		this.data = (ArrayList<RecorderBeans>) data.clone();
		notifyDataSetChanged();
	}

	/**
	 * Replaces one item and refreshes the list; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void setData(int pos, RecorderBeans data) {
		this.data.set(pos, data);
		notifyDataSetChanged();
	}

	public void remove(RecorderBeans tb) {
		// Removes by equals and does not refresh the list.
		data.remove(tb);
	}

	/**
	 * 查询正在播放的点击位置
	 * 
	 * @return 返回int型位置
	 */
	public int getClickPosition() {
		return clickPosition;
	}

	/**
	 * 记录开始播放的位置
	 * 
	 * @param clickPosition
	 */
	public void setClickPosition(int clickPosition) {
		// Positions shift after removals, so a stored index can point at a different item.
		this.clickPosition = clickPosition;
	}
}

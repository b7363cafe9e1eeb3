/*
 * Shows the stored LAN transfer records in a list and lets the user check rows and delete them,
 * either in bulk or one at a time. Records come from dbHelper.queryALL on a background task and
 * fill the adapter, and progress callbacks then update or append rows in place. Deleting removes
 * rows from the adapter and marks them deleted through LanHttpService.removeTransfer. Finished
 * records also trigger a broadcast to the inbox. A receiver for the inbox's own delete action
 * reloads the whole list. onCreateView builds the views and the adapter, and onActivityCreated
 * creates dbHelper; loaderRecordData needs both.
 */
package com.syrazo.router.lantransfer.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.izy.os.SimpleAsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrazo.router.R;
import com.syrazo.router.lantransfer.LanTransferRecordActivity;
import com.syrazo.router.lantransfer.service.LanFileInfo;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferDbHelper;
import com.syrazo.router.lantransfer.service.LanTransferServer;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;

import java.util.ArrayList;
import java.util.List;

public class TransportLanRecordFragment extends LanRecordFragment implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, LanRecordFragmentAdapter.OnItemLanRecordClickListener {

	/**
	 * Made visible at the start of every load and hidden again in onPostExecute.
	 */
	private View loadinglayout;
	private ListView lstRecord;
	private LanRecordFragmentAdapter recordFragmentAdapter;

	/**
	 * Holds only the first load, so onDestroyView can cancel it; reloads started by deleteReceiver
	 * are not kept here.
	 */
	private SimpleAsyncTask<?> initTask;
	private LanTransferDbHelper dbHelper;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so the two calls must stay
	 * paired on the same activity.
	 */
	private BroadcastReceiver deleteReceiver;

	public LanRecordFragmentAdapter getRecordFragmentAdapter() {
		return recordFragmentAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.router_lantransfer_record_list, container, false);
		loadinglayout = layoutView.findViewById(R.id.loadinglayout);
		lstRecord = (ListView) layoutView.findViewById(R.id.lstRecord);
		// A new adapter is created each time the view is built; it is empty until the first query
		// finishes.
		lstRecord.setAdapter(recordFragmentAdapter = new LanRecordFragmentAdapter(getActivity()));
		lstRecord.setOnItemLongClickListener(this);
		lstRecord.setOnItemClickListener(this);

		// Deletions made in the inbox list arrive here, and the handler reloads this list from the
		// database.
		IntentFilter intentFilter = new IntentFilter(InboxLanRecordFragment.DELETE_ITEM_ACTION_FROM_INBOX);
		getActivity().registerReceiver(deleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("broadcast", "change....");
				// The reload runs in the background, so the notify below redraws the current data
				// at once; the refreshed rows appear in onPostExecute.
				loaderRecordData();
				recordFragmentAdapter.notifyDataSetChanged();
			}
		}, intentFilter);

		recordFragmentAdapter.setOnItemLanRecordClickListener(this);
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// dbHelper must exist before loaderRecordData runs, because doInBackground reads it; this
		// is why the first load starts here and not in onCreateView.
		dbHelper = new LanTransferDbHelper(getActivity());
		initTask = loaderRecordData();
	}

	/**
	 * Shows the loading layout and runs queryALL off the main thread. On completion it replaces
	 * the adapter data and selects the last row. It returns the started task.
	 */
	private SimpleAsyncTask<?> loaderRecordData() {
		loadinglayout.setVisibility(View.VISIBLE);
		return new SimpleAsyncTask<List<LanFileInfo>>() {
			@Override
			protected List<LanFileInfo> doInBackground() {
				return dbHelper.queryALL();
			}

			@Override
			protected void onPostExecute(List<LanFileInfo> result) {
				super.onPostExecute(result);
				loadinglayout.setVisibility(View.GONE);
				recordFragmentAdapter.setData(result);
				recordFragmentAdapter.notifyDataSetChanged();
				// Selecting the last position opens the list at the end of the records.
				lstRecord.setSelection(recordFragmentAdapter.getCount() - 1);
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		initTask.cancel();
		getActivity().unregisterReceiver(deleteReceiver);
	}

	@Override
	public void onSelecteClick(View v) {
		// Publishes the current row count to the activity's static checkAllCount before check
		// boxes are turned on.
		LanTransferRecordActivity.checkAllCount = recordFragmentAdapter.getCount();
		recordFragmentAdapter.setChoiceMode(true);
	}

	@Override
	public void onCheckCancelClick(View v) {
		// Clears every mChecked flag before leaving choice mode, so the count reported next is
		// zero.
		setCheckAll(false);
		recordFragmentAdapter.setChoiceMode(false);
		getChoiceActionBar().setItemCheckedCount(getCheckedItem().size(), null);
	}

	@Override
	public void onCheckAllChanged(View v, boolean isChecked) {
		setCheckAll(isChecked);
		recordFragmentAdapter.notifyDataSetChanged();
		getChoiceActionBar().setItemCheckedCount(getCheckedItem().size(), null);
	}

	/**
	 * Checked state lives on each LanFileInfo object, so it survives row recycling and redraws.
	 */
	private void setCheckAll(boolean checked) {
		for (int i = recordFragmentAdapter.getCount() - 1; i >= 0; i--) {
			LanFileInfo info = recordFragmentAdapter.getItem(i);
			info.mChecked = checked;
		}
	}

	@Override
	public void onDeleteClick(View v) {
		// getCheckedItem returns a new list, so removing entries from the adapter while looping
		// over it is allowed.
		List<LanFileInfo> selctedItems = getCheckedItem();
		if (selctedItems != null && selctedItems.isEmpty() == false) {
			// Per-remove notifications are held back, and a single notify after the loop redraws
			// the list.
			recordFragmentAdapter.setNotifyOnChange(false);
			for (LanFileInfo info : selctedItems) {
				recordFragmentAdapter.remove(info);
				// Only records with STATUS_SUCCESS are announced to the inbox, with the record id
				// in "info_id".
				if (info.mCompletedStatus == LanFileInfo.STATUS_SUCCESS) {
					Intent delintent = new Intent(InboxLanRecordFragment.DELETE_ITEM_ACTION);
					delintent.putExtra("info_id", info.mId);
					getActivity().sendBroadcast(delintent);
				}
			}
			recordFragmentAdapter.notifyDataSetChanged();
			// Marks every selected id as CONTROL_DELETE in the database and sends CMD_DEL to the
			// service.
			LanHttpService.removeTransfer(getActivity(), selctedItems);
			// Once the list is empty, the selection bar and footer are hidden, because nothing is
			// left to select.
			if (recordFragmentAdapter.getCount() == 0) {
				((IChoiceActionBar) getActivity()).showSelectionNav(false);
				((IChoiceActionBar) getActivity()).showSelectionFooter(false);
			}
			getChoiceActionBar().setItemCheckedCount(0, null);
		} else {
			ViewEffect.showToast(getActivity(), "删除内容不能为空");
		}
	}

	@Override
	public void notifyUpdateProgress(String action, long infoId, long currentBytes, int transferStatus) {
		super.notifyUpdateProgress(action, infoId, currentBytes, transferStatus);
		// An id that is not in the adapter is read from the database and appended, so new
		// transfers show up through their first progress event. Ids that are unknown to the
		// database are ignored.
		LanFileInfo info = recordFragmentAdapter.getTransferInfoById(infoId);
		if (info == null) {
			info = dbHelper.getTask(infoId);
			if (info != null) {
				recordFragmentAdapter.add(info);
			}
		} else {
			// 2xx statuses hide the progress bar and show the final text, whatever the task's
			// control state.
			if (LanFileInfo.isStatusSuccess(transferStatus)) {
				info.mCompletedStatus = transferStatus;
				info.mCurrentBytes = currentBytes;
				// Rows are tagged with their record id. The lookup returns null when the row is
				// scrolled off screen; then only the model changes, and the adapter shows it on
				// the next bind.
				View v = lstRecord.findViewWithTag(infoId);
				if (v != null) {
					LanRecordFragmentAdapter.ViewHolder vh = LanRecordFragmentAdapter.ViewHolder.newViewHolder(v);
					vh.proTransport.setVisibility(View.INVISIBLE);
					vh.txtProgress.setText(getProgressText(info));
					vh.txtProgress.setTextColor(getProgressTextColor(info));
				}
			} else if (info.mTaskState == LanFileInfo.CONTROL_RUN) {
				info.mCompletedStatus = transferStatus;
				info.mCurrentBytes = currentBytes;
				View v = lstRecord.findViewWithTag(infoId);
				if (v != null) {
					LanRecordFragmentAdapter.ViewHolder vh = LanRecordFragmentAdapter.ViewHolder.newViewHolder(v);
					TransferInfo.isStatusError(transferStatus);
					vh.txtProgress.setText(getProgressText(info));
					vh.txtProgress.setTextColor(getProgressTextColor(info));
					// getProgress is a whole percent; for example, 50 of 200 bytes gives 25.
					int progress = info.getProgress();
					// an error state keeps the bar just short of full
					if (progress >= 100) {
						progress = getProgressTextColor(info) == Color.RED ? 99 : 100;
					}
					vh.proTransport.setProgress(progress);
				}
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press enters choice mode and checks the pressed row. Returning true consumes the
		// press, so onItemClick does not toggle the same row back.
		recordFragmentAdapter.setChoiceMode(true);
		((IChoiceActionBar) getActivity()).showSelectionNav(true);
		LanFileInfo info = recordFragmentAdapter.getItem(position);
		onItemCheckedChanged(info, true);
		return true;
	}

	/**
	 * Builds a fresh list by walking the adapter from the end, so the result is in reverse display
	 * order.
	 */
	public List<LanFileInfo> getCheckedItem() {
		List<LanFileInfo> infos = new ArrayList<LanFileInfo>();
		for (int i = recordFragmentAdapter.getCount() - 1; i >= 0; i--) {
			LanFileInfo info = recordFragmentAdapter.getItem(i);
			if (info.mChecked) {
				infos.add(info);
			}
		}
		return infos;
	}

	@Override
	public void onItemCheckedChanged(LanFileInfo info, boolean isChecked) {
		info.mChecked = isChecked;
		recordFragmentAdapter.notifyDataSetChanged();
		// The changed record is passed along with the new total so the action bar can tell which
		// item triggered the update.
		getChoiceActionBar().setItemCheckedCount(getCheckedItem().size(), info);
	}

	@Override
	public void onItemDeleteClick(LanFileInfo info) {
		// Single delete. Unlike onDeleteClick, it also sends the disconnect broadcast when the
		// record is still STATUS_RUNNING.
		recordFragmentAdapter.remove(info);
		recordFragmentAdapter.notifyDataSetChanged();
		LanHttpService.removeTransfer(getActivity(), info.mId);
		Log.i("connectstate", "mcompletedStatus: " + info.mCompletedStatus);
		if (info.mCompletedStatus == LanFileInfo.STATUS_SUCCESS) {
			Intent delintent = new Intent(InboxLanRecordFragment.DELETE_ITEM_ACTION);
			delintent.putExtra("info_id", info.mId);
			getActivity().sendBroadcast(delintent);
		} else if (info.mCompletedStatus == LanFileInfo.STATUS_RUNNING) {
			Intent dis = new Intent(LanTransferServer.DisconnectBroadCast);
			getActivity().sendBroadcast(dis);
		}
		if (recordFragmentAdapter.getCount() == 0) {
			((IChoiceActionBar) getActivity()).showSelectionNav(false);
			((IChoiceActionBar) getActivity()).showSelectionFooter(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside choice mode a tap does nothing; inside it, the tap flips that row's check state.
		if (recordFragmentAdapter.ismIsChoiceMode()) {
			LanFileInfo info = recordFragmentAdapter.getItem(position);
			onItemCheckedChanged(info, !info.mChecked);
		}
	}
}

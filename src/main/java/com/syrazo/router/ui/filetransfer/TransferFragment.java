/*
 * Base fragment for a transfer list: it shows a header with the task count, a ListView backed by
 * TransferListAdapter, and live progress taken from broadcasts. Subclasses supply the task query,
 * the broadcast actions to receive, the header text and the resume icon. Row button clicks arrive
 * through TransferItemListener; the fragment updates each TransferInfo and the list first, then
 * asks TransferManager to pause, resume or delete the task.
 */
package com.syrazo.router.ui.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;

import java.util.List;

public abstract class TransferFragment extends BaseFragment implements
		TransferListAdapter.TransferItemListener {

	private ListView lstTransport; // 数据展示列表;
	private TextView txtTransferNum; // 标题名称;
	private View layoutView;
	private TransferListAdapter transferListAdapter;
	private TransferManager transferManager;

	/**
	 * Updates rows in place rather than through notifyDataSetChanged: it looks up the item by
	 * transfer id, then finds the visible row through the tag that the adapter's getView sets to
	 * mId.
	 */
	private BroadcastReceiver transferReceiver = new BroadcastReceiver() { //传输广播接收器；
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("android.intent.action.DOWNLOAD_PROGRESS".equals(action)
					|| "android.intent.action.UPLOAD_PROGRESS".equals(action)) {
				long reqId = intent.getLongExtra(
						"extra_transfer_id", -1);
				int status = intent.getIntExtra("extra_transfer_status",-1);
				long currBytes = intent.getLongExtra(
						"extra_current_bytes", 0);
				
				TransferInfo itemInfo = transferListAdapter.getTransferInfoById(reqId);
				// Broadcasts for ids that are not in this list are ignored.
				if (itemInfo != null) {
					// A finished transfer leaves this list at once, and the header count is
					// recomputed.
					if (TransferInfo.isStatusSuccess(status)) { // 当文件传输完成的时候;
						transferListAdapter.remove(Long.valueOf(reqId));
						txtTransferNum.setText(getTitle(transferListAdapter
								.getCount()));
					} else {
						// Progress for a task the user has paused is dropped, so a late broadcast
						// cannot overwrite its paused state.
						if (itemInfo.mTaskState == TransferInfo.TASK_CONTROL_RUN) {
							itemInfo.mCompletedStatus = status;
							itemInfo.mCurrentBytes = currBytes;

							View view = lstTransport.findViewWithTag(reqId);
							// Rows that are scrolled off screen have no view; their updated fields
							// are drawn the next time getView binds them.
							if (view != null) {
								ViewHolder holder = ViewHolder.create(view);
								
								if (TransferInfo.isStatusError(status)) { // 出现错误的置状态;
									// An error turns the task into a paused one, and the button
									// shows the subclass's resume icon so that tapping it resumes.
									itemInfo.mTaskState = TransferInfo.TASK_CONTROL_PAUSE;
									holder.btnPause
											.setBackgroundResource(getTransferItemRunResId());
								}
								holder.proTransport.setProgress(itemInfo
										.getProgress());
								holder.txtProgress
										.setText(getProgressText(itemInfo));
								holder.txtProgress
										.setTextColor(getProgressTextColor(status));
							}
						}
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.router_filetransfer_fragment,
				container, false);

		txtTransferNum = (TextView) layoutView
				.findViewById(R.id.txtTransferNum);
		lstTransport = (ListView) layoutView.findViewById(R.id.lstTransport);

		// The adapter must exist here because onActivityCreated fills it and the receiver reads
		// it.
		transferListAdapter = new TransferListAdapter(getActivity()); // 初始化adapter，并绑定数据;
		transferListAdapter.setDownloadItemListener(this);
		lstTransport.setAdapter(transferListAdapter);

		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		transferManager = new TransferManager(getActivity());

		transferListAdapter.setData(getTransferTask(transferManager)); // 初始化 ， 加载数据源 ;
		txtTransferNum.setText(getTitle(transferListAdapter.getCount()));

		//注册 服务于ui层 之间通信；，
		IntentFilter inFilter = new IntentFilter();
		createInterFilter(inFilter);//添加，数据过滤；
		
		// Registered here and unregistered in onDestroyView, so broadcasts only reach a live list
		// view.
		// From Android 14 a receiver of the app's own broadcasts must say it is not exported.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(transferReceiver, inFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(transferReceiver, inFilter);
		}
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(transferReceiver);
	}

	@Override
	public void onItemChanged(TransferInfo transferInfo, int itemType) {
		// itemType为当前状态值 : 0-> 执行 ；1-> 暂停 ；
		if (itemType == TransferInfo.TASK_CONTROL_RUN) {
			transferInfo.mTaskState = TransferInfo.TASK_CONTROL_PAUSE; // 任务为立即暂停 //
			transferInfo.mCompletedStatus = TransferInfo.STATUS_CANCELED;//任务状态为暂停；
			transferListAdapter.notifyDataSetChanged();
			transferManager.pauseTransfer(transferInfo.mId); // 调用传输服务，暂停传输任务；
		} else {
			transferInfo.mTaskState = TransferInfo.TASK_CONTROL_RUN;
			transferInfo.mCompletedStatus = TransferInfo.STATUS_PENDING;//等待中；
			transferListAdapter.notifyDataSetChanged();
			transferManager.resumeTransfer(transferInfo.mId); // 调用传输服务，恢复传输任务；
		}
	}

	@Override
	public void onItemDeleteClick(TransferInfo transferInfo) {
		transferListAdapter.remove(transferInfo);
		txtTransferNum.setText(getTitle(transferListAdapter.getCount()));
		//同时通知传输服务 删除该任务；
		transferManager.markDeletedTransfer(transferInfo.mId);
	}
	
	@Override
	public void onSelectChanged(int position) {
	}

	/**
	 * Drawable for the pause button when a task has stopped on an error, meaning tap to resume.
	 */
	protected abstract int getTransferItemRunResId();

	protected abstract List<TransferInfo> getTransferTask(
			TransferManager transferManager);

	/**
	 * Adds the progress broadcast action or actions that this list listens for.
	 */
	protected abstract void createInterFilter(IntentFilter inFilter); 
	
	protected abstract String getTitle(int size);
	
	/**
	 * Running and finished tasks show a percentage, for example a getProgress() of 42 gives "42%";
	 * unlisted statuses show an upload or download failure.
	 */
	public static String getProgressText(TransferInfo transferInfo) {
		String progressText = "";
		switch (transferInfo.mCompletedStatus) {
		case TransferInfo.STATUS_PENDING:
			progressText = "等待中";
			break;
		case TransferInfo.STATUS_RUNNING:
		case TransferInfo.STATUS_SUCCESS:
			progressText = transferInfo.getProgress() + "%";
			break;
		case TransferInfo.STATUS_CANCELED:
			progressText = "已暂停";
			break;
		default:
			progressText = transferInfo.hasUpload() ? "上传失败" : "下载失败";
			break;
		}

		return progressText;
	}

	/**
	 * Normal states are grey (#888888); any other status, as with error states, is red.
	 */
	public static int getProgressTextColor(int status) {
		int resColor;
		switch (status) {
		case TransferInfo.STATUS_PENDING:
		case TransferInfo.STATUS_RUNNING:
		case TransferInfo.STATUS_SUCCESS:
		case TransferInfo.STATUS_CANCELED:
			resColor = Color.parseColor("#888888");
			break;
		default:
			resColor = Color.RED;
			break;
		}
		return resColor;
	}
	
	
}

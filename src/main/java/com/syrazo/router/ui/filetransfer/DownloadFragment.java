/*
 * Supplies the download-specific parts of TransferFragment: a title showing the task count, the
 * drawable for running rows, the download task query and the DOWNLOAD_PROGRESS action to listen
 * for.
 */
package com.syrazo.router.ui.filetransfer;

import android.content.IntentFilter;

import com.syrazo.router.R;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;

import java.util.List;

public class DownloadFragment extends TransferFragment {

	@Override
	protected String getTitle(int totals) {
		// totals fills %s, so 3 tasks give 下载中(3).
		return String.format("下载中(%s)", totals);
	}

	@Override
	protected int getTransferItemRunResId() {
		return R.drawable.transport_item_download;
	}

	@Override
	protected List<TransferInfo> getTransferTask(TransferManager transferManager) {
		return transferManager.queryDownloadTask();
	}

	@Override
	protected void createInterFilter(IntentFilter filter) {
		filter.addAction("android.intent.action.DOWNLOAD_PROGRESS");
	}
}

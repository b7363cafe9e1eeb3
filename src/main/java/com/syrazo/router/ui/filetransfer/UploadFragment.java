/*
 * Upload list: loads the upload tasks, receives only UPLOAD_PROGRESS broadcasts, and uses the
 * upload icon as its resume button.
 */
package com.syrazo.router.ui.filetransfer;

import android.content.IntentFilter;

import com.syrazo.router.R;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;

import java.util.List;

public class UploadFragment extends TransferFragment {

	@Override
	protected String getTitle(int size) {
		// For example, a size of 3 gives "上传中(3)".
		return String.format("上传中(%s)", size);
	}

	@Override
	protected List<TransferInfo> getTransferTask(TransferManager transferManager) {
		return transferManager.queryUploadTask();
	}

	@Override
	protected int getTransferItemRunResId() {
		return R.drawable.transport_item_upload;
	}

	@Override
	protected void createInterFilter(IntentFilter inFilter) {
		// 接收上传广播；
		inFilter.addAction("android.intent.action.UPLOAD_PROGRESS");
	}
	
}

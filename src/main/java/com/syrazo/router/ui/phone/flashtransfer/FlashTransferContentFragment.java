package com.syrazo.router.ui.phone.flashtransfer;

import android.izy.preference.PreferencesUtils;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syrazo.router.R;
import com.syrazo.router.core.filemanager.ResourceInfo;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferServer;
import com.syrazo.router.ui.file.files.FileItemForOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * A flash-transfer page: the selection's bottom menu (send, cancel) and sending the selected files
 * to the phone found on the LAN, as the LAN transfer's file browser sends them.
 */
public abstract class FlashTransferContentFragment extends AHelpFragmentSupport {

	public void setTitle(String title) {
		setPageTitle(title);
	}

	protected abstract void startTransferSelectedResource();

	protected abstract void cancelTransferSelectedResource();

	/** Shows the bottom menu for count selected resources, or hides it for none. */
	public void showBottomMenu(int count) {
		View view = getView();
		if (view == null || view.findViewById(R.id.flashBottomMenu) == null) {
			return;
		}
		view.findViewById(R.id.flashBottomMenu).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		Button send = (Button) view.findViewById(R.id.btnFlashSend);
		send.setText("发送(" + count + ")");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTransferSelectedResource();
				showBottomMenu(0);
			}
		});
		view.findViewById(R.id.btnFlashCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTransferSelectedResource();
				showBottomMenu(0);
			}
		});
	}

	public void sendResource(List<ResourceInfo> resources) {
		List<FileItemForOperation> items = new ArrayList<FileItemForOperation>();
		for (ResourceInfo info : resources) {
			items.add(FileItemForOperation.createFileItemForOperation(Uri.fromFile(info.getFile())));
		}
		if (items.isEmpty()) {
			Toast.makeText(getActivity(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		LanHttpService.sendFileTask(getActivity(), items, PreferencesUtils.getString("routerSSid", null),
				PreferencesUtils.getString("receiverIp", null), LanTransferServer.DEFAULT_PORT, "android",
				PreferencesUtils.getString("receiverHostName", null));
	}
}

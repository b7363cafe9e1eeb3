/*
 * Builds a self-contained view that lists one phone folder at a time. InitQueryData clears the
 * shared FileItemSet and asks FileManager to query, and the queryFinished callback sorts the set
 * and applies the current select state. Taps walk into folders, while select mode, entered by the
 * Select button or a long press on a file, lets files be toggled and sent through LanHttpService.
 * The host must call InitQueryData for the first listing, getView to show it, and
 * setCtxDestory(true) when it goes away so late query results are ignored.
 */
package com.syrazo.router.ui.file.filebrowser;

import android.content.Context;
import android.izy.preference.PreferencesUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferServer;
import com.syrazo.router.ui.file.files.ComparatorFileItemForOperations;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.files.FileItemSet;
import com.syrazo.router.ui.file.files.FileManager;
import com.syrazo.router.ui.file.files.FilesAdapter;
import com.syrazo.router.ui.file.files.OnSimpleFileRefreshListener;
import com.syrazo.router.ui.file.utils.ViewEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The LAN transfer file tab: browses the phone's folders from the SD card root, and in select mode
 * sends the chosen files to the paired device the way the photo tab does. Item select states: 0
 * browsing, 1 unselected in select mode, 2 selected.
 */
public class LanTransferFileBrowser implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private final Context mContext;
	private final FileManager.FileFilter mFilter;
	private final String mFileType;
	private final View mView;
	private final ListView lstFiles;
	private final TextView txtPath;
	private final TextView txtEmpty;
	private final Button btnSelect;
	private final Button btnCancel;
	private final Button btnSend;

	private final FileItemSet mData = new FileItemSet();
	private final FileManager mFileManager;
	private final FilesAdapter mAdapter;
	private final String mRoot;
	private String currFolder;
	private boolean isSelectMode;
	/**
	 * Set by the host when its screen is gone; queryFinished then skips touching the views.
	 */
	private boolean isCtxDestory;

	public LanTransferFileBrowser(Context context, View parentView, String currFolder, FileManager.FileFilter filter,
			String fileType, String intentComeType, String comeActivityTag) {
		mContext = context;
		mFilter = filter;
		mFileType = fileType;
		mRoot = RouterApplication.getInstance().getDefaultSDCardPath();
		// A null or empty start folder falls back to the SD card root, which is also where goBack
		// stops.
		this.currFolder = currFolder == null || currFolder.length() == 0 ? mRoot : currFolder;

		// Inflated without a parent; the host places it through getView.
		mView = LayoutInflater.from(context).inflate(R.layout.router_lantransfer_file_browser, null);
		txtPath = (TextView) mView.findViewById(R.id.txtLanFilePath);
		txtEmpty = (TextView) mView.findViewById(R.id.txtLanFileEmpty);
		lstFiles = (ListView) mView.findViewById(R.id.lstLanFiles);
		btnSelect = (Button) mView.findViewById(R.id.btnLanFileSelect);
		btnCancel = (Button) mView.findViewById(R.id.btnLanFileCancel);
		btnSend = (Button) mView.findViewById(R.id.btnLanFileSend);
		btnSelect.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		mFileManager = new FileManager(context, mData);
		mFileManager.setOnFileSetUpdated(new OnSimpleFileRefreshListener() {
			@Override
			public void queryMatched(FileItemForOperation item) {
			}

			@Override
			public void queryFinished() {
				if (isCtxDestory) {
					return;
				}
				Collections.sort(mData.getFileItems(),
						new ComparatorFileItemForOperations(ComparatorFileItemForOperations.SortField.NAME));
				// A new listing needs the current mode reapplied, so entering a folder in select
				// mode keeps the boxes on its files.
				setSelectState(isSelectMode ? 1 : 0);
				txtEmpty.setVisibility(mData.getFileItems().isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.refresh();
			}
		});
		mAdapter = new FilesAdapter(context, mData, filter);
		mAdapter.setViewMode(FileManager.ViewMode.LISTVIEW);
		mAdapter.setIsFileLantransfer(true);
		lstFiles.setAdapter(mAdapter);
		lstFiles.setOnItemClickListener(this);
		lstFiles.setOnItemLongClickListener(this);
	}

	public View getView() {
		return mView;
	}

	public void setCtxDestory(boolean isCtxDestory) {
		this.isCtxDestory = isCtxDestory;
	}

	/** Lists the current folder. */
	public void InitQueryData() {
		mData.clear();
		mAdapter.refresh();
		txtPath.setText(currFolder);
		// mFileType goes in the query's location-type position.
		mFileManager.query(currFolder, mFilter, "", mFileType);
	}

	/** Moves up one folder, stopping at the SD card root. */
	public void goBack() {
		// File drops a trailing slash when comparing, so "/sdcard/" equals "/sdcard" and back
		// stops there. A path with no parent also stops.
		if (new File(currFolder).equals(new File(mRoot)) || new File(currFolder).getParent() == null) {
			return;
		}
		currFolder = new File(currFolder).getParent();
		InitQueryData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItemForOperation item = mData.getFileItems().get(position);
		FileItem file = item.getFileItem();
		// Folders open even in select mode. A file tap only toggles while in select mode and does
		// nothing while browsing.
		if (file.isDirectory()) {
			currFolder = file.getFilePath();
			InitQueryData();
		} else if (isSelectMode) {
			item.setSelectState(item.getSelectState() == 2 ? 1 : 2);
			refreshSendCount();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FileItemForOperation item = mData.getFileItems().get(position);
		// A long press on a file outside select mode enters it with that file already selected;
		// folders and presses in select mode are ignored. Returning true keeps the click from
		// firing as well.
		if (!isSelectMode && !item.getFileItem().isDirectory()) {
			setSelectMode(true);
			item.setSelectState(2);
			refreshSendCount();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLanFileSelect) {
			setSelectMode(true);
		} else if (id == R.id.btnLanFileCancel) {
			setSelectMode(false);
		} else if (id == R.id.btnLanFileSend) {
			List<FileItemForOperation> selected = getSelectedItems();
			// An empty selection shows a toast and sends nothing.
			if (selected.isEmpty()) {
				ViewEffect.showToast(mContext, "发送内容不能为空");
				return;
			}
			// The receiver is whatever the preferences hold under routerSSid, receiverIp and
			// receiverHostName (null when unset), on the server's default port.
			LanHttpService.sendFileTask(mContext, selected, PreferencesUtils.getString("routerSSid", null),
					PreferencesUtils.getString("receiverIp", null), LanTransferServer.DEFAULT_PORT, "android",
					PreferencesUtils.getString("receiverHostName", null));
			// Leaves select mode right after the task is handed over, which resets the states and
			// the count.
			setSelectMode(false);
		}
	}

	private void setSelectMode(boolean selectMode) {
		isSelectMode = selectMode;
		// The buttons follow the mode: Select while browsing, Cancel and Send while selecting.
		setSelectState(selectMode ? 1 : 0);
		btnSelect.setVisibility(selectMode ? View.GONE : View.VISIBLE);
		btnCancel.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		btnSend.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		refreshSendCount();
	}

	/** Folders are browsed, not sent, so they never take a selection box. */
	private void setSelectState(int state) {
		for (FileItemForOperation item : mData.getFileItems()) {
			item.setSelectState(item.getFileItem().isDirectory() ? 0 : state);
		}
	}

	private List<FileItemForOperation> getSelectedItems() {
		List<FileItemForOperation> results = new ArrayList<FileItemForOperation>();
		for (FileItemForOperation item : mData.getFileItems()) {
			if (item.getSelectState() == 2) {
				results.add(item);
			}
		}
		return results;
	}

	private void refreshSendCount() {
		// The count is recomputed from the states on every change, and the list is redrawn so the
		// boxes match.
		btnSend.setText("发送  (" + getSelectedItems().size() + ")");
		mAdapter.notifyDataSetChanged();
	}
}

/*
 * Shows finished transfers in two lists, uploads and downloads, with one visible at a time.
 * Tapping a section header swaps the lists and sets mCurrentType, and every selection, count and
 * delete step uses that field to pick its adapter. Both lists are loaded from TransferManager once
 * the activity exists, and they grow when a progress broadcast reports success. A long press
 * enters selection mode, asks TransferActivity through its handler to show the selection title,
 * and after each change sends the selected count so the bottom menu shows or hides. Deleting
 * writes a delete control state into each chosen record through TransferManager.
 */
package com.syrazo.router.ui.filetransfer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.fileshare.util.FileUtils;
import com.syrazo.router.ui.file.FileFileActivity;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;
import com.syrazo.router.ui.imageview.ImageViewerActivity;
import com.syrazo.router.ui.videoplayer.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompletedFragment extends BaseFragment implements View.OnClickListener, TransferListAdapter.TransferItemListener {

	/**
	 * Tells which list is visible, and so which adapter select-all, the count message and delete
	 * act on.
	 */
	public static enum ListViewType {
		Upload, Down
	}
	
	/**
	 * Header formats: %s receives the adapter's current item count, which is refreshed after each
	 * add or removal.
	 */
	public static final String uploadCompleted = "已成功上传(%s)";
	public static final String downloadCompleted = "已成功下载(%s)";
	private ListView lstUpload;
	private ListView lstDownload;
	private ViewGroup titleUpload;
	private ViewGroup titleDownload;
	private TextView txtUpload, txtDownload;
	private TransferListAdapter uploadAdapter;
	private TransferListAdapter downloadAdapter;
	private TransferManager transferManager;
	private View layoutView;
	/**
	 * 0 is normal mode, where a tap opens the item. Any value above 0 is selection mode, where a
	 * tap toggles the item's isSelected flag.
	 */
	private int mLongPressed=0;
	private Button mBtnDeleteSelected;
	private ListViewType mCurrentType;
	private ViewGroup mSelectionMenuView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.router_filetransfer_fragment_finish, container, false);
		mSelectionMenuView = (ViewGroup) layoutView.findViewById(R.id.selection_menu);
		mBtnDeleteSelected = (Button) layoutView.findViewById(R.id.deselect_all);
		titleUpload = (ViewGroup) layoutView.findViewById(R.id.titleUpload);
		titleUpload.setOnClickListener(this);
		txtUpload = (TextView) layoutView.findViewById(R.id.txtUpload);
		lstUpload = (ListView) layoutView.findViewById(R.id.lstUpload);
		uploadAdapter = new TransferListAdapter(getActivity());
		uploadAdapter.setDownloadItemListener(this);
		lstUpload.setAdapter(uploadAdapter);
		lstUpload.setOnItemClickListener(uploadItemClick());
		// A long press enters selection mode only the first time, then always selects the pressed
		// row. Returning true consumes the event, so the item click listener does not also fire
		// for this press.
		lstUpload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				if(mLongPressed==0){
					setLongPressed(1);
					((TransferActivity)getActivity()).getHandler().sendEmptyMessage(TransferActivity.SELECT_TITLE_VISIBLE);
				}
				uploadAdapter.setDataForPosition(position,true);
				uploadAdapter.notifyDataSetChanged();
				sendMsgForUpdateCount();
				return true;
			}
			
		});
		titleDownload = (ViewGroup) layoutView.findViewById(R.id.titleDownload);
		titleDownload.setOnClickListener(this);
		txtDownload = (TextView) layoutView.findViewById(R.id.txtDownload);
		lstDownload = (ListView) layoutView.findViewById(R.id.lstDownload);
		downloadAdapter = new TransferListAdapter(getActivity());
		downloadAdapter.setDownloadItemListener(this);
		lstDownload.setAdapter(downloadAdapter);
		lstDownload.setOnItemClickListener(downloadItemClick());
		// Same handling as the upload list, applied to the download adapter.
		lstDownload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mLongPressed==0){
					setLongPressed(1);
					((TransferActivity)getActivity()).getHandler().sendEmptyMessage(TransferActivity.SELECT_TITLE_VISIBLE);
				}
				downloadAdapter.setDataForPosition(position,true);
				downloadAdapter.notifyDataSetChanged();
				sendMsgForUpdateCount();
				return true;
			}
			
		});
		// The button looked up under deselect_all deletes the selected rows of the visible list.
		mBtnDeleteSelected.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				deleteFileList();
			}
			
		});
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager is created here, not in onCreateView, so the receiver, deleteFile and the
		// initial loads all need this step to have run. The adapters already exist from
		// onCreateView, so setData can fill them.
		transferManager = new TransferManager(getActivity());
		uploadAdapter.setData(transferManager.queryUploadCompleted());
		txtUpload.setText(String.format(uploadCompleted, uploadAdapter.getCount()));
		downloadAdapter.setData(transferManager.queryDownloadCompleted());
		txtDownload.setText(String.format(downloadCompleted, downloadAdapter.getCount()));
		// Both actions go to one receiver, which tells them apart by action string. It is
		// unregistered in onDestroyView.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.UPLOAD_PROGRESS");
		filter.addAction("android.intent.action.DOWNLOAD_PROGRESS");
		// From Android 14 a receiver of the app's own broadcasts must say it is not exported.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(completedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(completedReceiver, filter);
		}
		// The upload list is current at start. onClick changes this when a header is tapped.
		mCurrentType = ListViewType.Upload;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(completedReceiver);
	}
	/**
	 * Progress broadcasts arrive with any status, and only a status that
	 * TransferInfo.isStatusSuccess accepts adds rows. A missing id extra becomes -1. Whatever
	 * transferManager.query returns for the id is appended, and then that header's count is
	 * refreshed.
	 */
	private BroadcastReceiver completedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.UPLOAD_PROGRESS".equals(action)) {
				int status = intent.getIntExtra("extra_transfer_status", -1);
				if (TransferInfo.isStatusSuccess(status)) {
					long infoId = intent.getLongExtra("extra_transfer_id", -1);
					List<TransferInfo> transferList = transferManager.query(infoId);
					uploadAdapter.addAll(transferList);
					txtUpload.setText(String.format(uploadCompleted, uploadAdapter.getCount()));
				}
			} else if ("android.intent.action.DOWNLOAD_PROGRESS".equals(action)) {
				int status = intent.getIntExtra("extra_transfer_status", -1);
				if (TransferInfo.isStatusSuccess(status)) {
					long infoId = intent.getLongExtra("extra_transfer_id", -1);
					List<TransferInfo> transferList = transferManager.query(infoId);
					downloadAdapter.addAll(transferList);
					txtDownload.setText(String.format(downloadCompleted, downloadAdapter.getCount()));
				}
			}
		}
	};

	/**
	 * With isCancel true, both adapters change and no count message is sent, which is how
	 * setLongPressed(0) clears everything. Otherwise only the adapter of mCurrentType changes, and
	 * the new count is reported.
	 */
	public void setSelectAll(boolean isSelected,boolean isCancel){
		if(isCancel){
			if(uploadAdapter!=null){
				uploadAdapter.setSelectAll(isSelected);
				uploadAdapter.notifyDataSetChanged();
			}
			if(downloadAdapter!=null){
				downloadAdapter.setSelectAll(isSelected);
				downloadAdapter.notifyDataSetChanged();
			}
		}else{
			if(mCurrentType==ListViewType.Upload&&uploadAdapter!=null){
				uploadAdapter.setSelectAll(isSelected);
				uploadAdapter.notifyDataSetChanged();
			}else if(mCurrentType==ListViewType.Down&&downloadAdapter!=null){
				downloadAdapter.setSelectAll(isSelected);
				downloadAdapter.notifyDataSetChanged();
			}
			sendMsgForUpdateCount();
		}
	}
	
	/**
	 * Runs only in selection mode. It puts the current list's selected count into a
	 * SELECT_TITLE_COUNT message, shows the bottom menu when the count is above 0 and hides it at
	 * 0, then hands the message to TransferActivity's handler.
	 */
	public void sendMsgForUpdateCount(){
		if(mLongPressed==1){
			Message msg = new Message();
		    msg.what = TransferActivity.SELECT_TITLE_COUNT;
			if(mCurrentType==ListViewType.Upload&&uploadAdapter!=null){
				msg.obj = uploadAdapter.getSelectCount();
			}else if(mCurrentType==ListViewType.Down&&downloadAdapter!=null){
				msg.obj = downloadAdapter.getSelectCount();
			}
			if(((Integer)msg.obj)>0){
				showOrHideSelectionMenu(true);
			}else{
				showOrHideSelectionMenu(false);
			}
			((TransferActivity)getActivity()).getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Setting 0 clears long-select on both adapters, deselects everything in both and hides the
	 * menu. Any other value turns long-select on in both adapters so either list shows selection
	 * state. Only the list that is not current is refreshed here, because the long-press handlers
	 * refresh the current one right after.
	 */
	public void setLongPressed(int pre){
		mLongPressed = pre;
		if(mLongPressed==0){
			uploadAdapter.setLongSelected(false);
			downloadAdapter.setLongSelected(false);
			setSelectAll(false,true);
			showOrHideSelectionMenu(false);
		}else{
			if(uploadAdapter!=null&&downloadAdapter!=null){
				if(mCurrentType==ListViewType.Upload){
					uploadAdapter.setLongSelected(true);
					downloadAdapter.setLongSelected(true);
					downloadAdapter.notifyDataSetChanged();
				}else if(mCurrentType==ListViewType.Down){
					downloadAdapter.setLongSelected(true);
					uploadAdapter.setLongSelected(true);
					uploadAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public int getLongPressed(){
		return mLongPressed;
	}
	
	/**
	 * Removes nothing from the lists itself. It writes TASK_CONTROL_DELETE into the take_state
	 * column of the record with this id, and callers drop the row from the adapter separately.
	 */
	private void deleteFile(TransferInfo transferInfo) {
		ContentValues values = new ContentValues();
		values.put("take_state", TransferInfo.TASK_CONTROL_DELETE);
		transferManager.update(transferInfo.mId, values);
	}
	
	/**
	 * Collects the selected items of the current list first, then marks each one deleted and
	 * removes them together, so the adapter's data is not changed while it is being iterated. The
	 * count message sent afterwards reports 0 for that list, because every selected item was
	 * removed, so the menu hides.
	 */
	private void deleteFileList(){
		List<TransferInfo> list = new ArrayList<TransferInfo>();
		if(mCurrentType==ListViewType.Upload&&uploadAdapter!=null){
			for(TransferInfo info : uploadAdapter.getData()){
				if(info.isSelected){
					list.add(info);
				}
			}
		}else if(mCurrentType==ListViewType.Down&&downloadAdapter!=null){
			for(TransferInfo info : downloadAdapter.getData()){
				if(info.isSelected){
					list.add(info);
				}
			}
		}
		if (!list.isEmpty()) {
			if (mCurrentType == ListViewType.Upload) {
				for (TransferInfo transferInfo : list) {
					deleteFile(transferInfo);
				}
				uploadAdapter.removeList(list);
				txtUpload.setText(String.format(uploadCompleted,uploadAdapter.getCount()));
			} else if (mCurrentType == ListViewType.Down) {
				for (TransferInfo transferInfo : list) {
					deleteFile(transferInfo);
				}
				downloadAdapter.removeList(list);
				txtDownload.setText(String.format(downloadCompleted,downloadAdapter.getCount()));
			}
			sendMsgForUpdateCount();
			list.clear();
		}
		// Both lists are refreshed even when nothing was selected.
		uploadAdapter.notifyDataSetChanged();
		downloadAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Left empty, so item changes have no effect on this fragment.
	 */
	@Override
	public void onItemChanged(TransferInfo transferInfo, int pos) {
	}

	@Override
	public void onItemDeleteClick(TransferInfo transferInfo) {
		uploadAdapter.remove(transferInfo);
		txtUpload.setText(String.format(uploadCompleted,uploadAdapter.getCount()));
		downloadAdapter.remove(transferInfo);
		txtDownload.setText(String.format(downloadCompleted,downloadAdapter.getCount()));
		deleteFile(transferInfo);
	}

	@Override
	public void onSelectChanged(int position) {
		if(mLongPressed>0){
			if(mCurrentType==ListViewType.Upload&&uploadAdapter!=null){
				if(uploadAdapter.getData().get(position).isSelected){
					uploadAdapter.setDataForPosition(position,false);
				}else{
					uploadAdapter.setDataForPosition(position,true);
				}
				uploadAdapter.notifyDataSetChanged();
			}else if(mCurrentType==ListViewType.Down&&downloadAdapter!=null){
				if(downloadAdapter.getData().get(position).isSelected){
					downloadAdapter.setDataForPosition(position,false);
				}else{
					downloadAdapter.setDataForPosition(position,true);
				}
				downloadAdapter.notifyDataSetChanged();
			}
			sendMsgForUpdateCount();
		}
	}

	/**
	 * Checks the current visibility first, so the appear or disappear animation plays only on a
	 * real change. Repeated calls with the same value do nothing.
	 */
	private void showOrHideSelectionMenu(boolean shouldBeVisible) {
		boolean isVisible = mSelectionMenuView.getVisibility() ==  View.VISIBLE;
		if (shouldBeVisible) {
			if (!isVisible) { 
				mSelectionMenuView.setVisibility(View.VISIBLE);
				mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
			}
		} else {
			if (!shouldBeVisible && isVisible) { 
				mSelectionMenuView.setVisibility(View.GONE);
				mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each header toggles between the two lists, so tapping the header of the open list shows
		// the other one. mCurrentType follows the visible list, and the count is resent so the
		// selection title matches it.
		switch (v.getId()) {
		case R.id.titleUpload:
			if (lstUpload.getVisibility() == View.VISIBLE) {
				lstUpload.setVisibility(View.GONE);
				lstDownload.setVisibility(View.VISIBLE);
				mCurrentType = ListViewType.Down;
			} else {
				lstUpload.setVisibility(View.VISIBLE);
				lstDownload.setVisibility(View.GONE);
				mCurrentType = ListViewType.Upload;
			}
			sendMsgForUpdateCount();
			break;
		case R.id.titleDownload:
			if (lstDownload.getVisibility() == View.VISIBLE) {
				lstDownload.setVisibility(View.GONE);
				lstUpload.setVisibility(View.VISIBLE);
				mCurrentType = ListViewType.Upload;
			} else {
				lstDownload.setVisibility(View.VISIBLE);
				lstUpload.setVisibility(View.GONE);
				mCurrentType = ListViewType.Down;
			}
			sendMsgForUpdateCount();
			break;
		}
	}
	
	/**
	 * In selection mode a tap toggles the row. Otherwise it opens the transfer's file or folder.
	 */
	private AdapterView.OnItemClickListener uploadItemClick() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(mLongPressed>0){
					if(uploadAdapter!=null){
						if(uploadAdapter.getData().get(position).isSelected){
							uploadAdapter.setDataForPosition(position,false);
						}else{
							uploadAdapter.setDataForPosition(position,true);
						}
						uploadAdapter.notifyDataSetChanged();
						sendMsgForUpdateCount();
					}
				}else{
					TransferInfo info = uploadAdapter.getItem(position);
					openFile(getActivity(), info);
				}
			}

		};
	}

	private AdapterView.OnItemClickListener downloadItemClick() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(mLongPressed>0){
					if(downloadAdapter!=null){
						if(downloadAdapter.getData().get(position).isSelected){
							downloadAdapter.setDataForPosition(position,false);
						}else{
							downloadAdapter.setDataForPosition(position,true);
						}
						downloadAdapter.notifyDataSetChanged();
						sendMsgForUpdateCount();
					}
				}else{
					TransferInfo info = downloadAdapter.getItem(position);
					openFile(getActivity(), info);
				}
			}

		};
	}
	public void openDirectory(Context context, TransferInfo info)
	{
	// 启动FileFileActivity浏览该文件夹
		String currFolder= info.mStorageDir;

		// locationType is "location" when hasDownload is true and "smb" otherwise.
		String type;
		// Downloads are on this device, uploads on the router.
		if (info.hasDownload()) {
			type = "location";
		}else {
			type="smb";
		}
		Intent newintent = new Intent();
		newintent.setClass(context, FileFileActivity.class);
		newintent.putExtra("currFolder", currFolder);
		newintent.putExtra("locationType", type);

		context.startActivity(newintent);
	}
	/**
	 * 拿去后缀名对文件进行打开
	 * @param context
	 * @param info
	 */
	protected void openFile(Context context, TransferInfo info) {
		// Directories go to the folder browser and skip the file-type dispatch below.
		if(info.mIsDirectory)
		{
			openDirectory(context,info);
			return;
		}
		try {
			String filename = info.mFileName;
			Uri uri=null;
			if(info.hasUpload())
			{
				 // Uploaded items get a URI parsed from the encoded storage path, with the total
				 // byte count after '#'. For example, a 2048-byte file gives path#2048. Downloaded
				 // items get a file URI built from the local path.
				 uri = Uri.parse(info.getStoragePathEncode()+"#"+info.mTotalBytes);
			}else{
				 uri = Uri.fromFile(new File(info.getStoragePath()));
			}
			Intent intent = FileUtils.openFile(filename, uri);
			// The file type comes from the name. Audio goes through a system chooser, video and
			// images open in-app activities, and any other type starts the intent as FileUtils
			// built it.
			FileCategoryUtils.FileType fType = FileCategoryUtils.getFileType(filename);
			switch (fType) {
			case Audio:
				Intent chooser = Intent.createChooser(intent, "选择要使用的应用：");
				context.startActivity(chooser);
				break;
			case Video: {
				intent.setClass(context, VideoPlayActivity.class);
				context.startActivity(intent);
			} break;
			case Image: {
				// A one-item list holding this file is stored in Helper before the image viewer is
				// started at index 0.
				Helper.setFileItemSet(Arrays.asList(new FileItem[] {info.toFileItem()}));
				intent.setClass(context, ImageViewerActivity.class);
				intent.putExtra("index", 0);
				context.startActivity(intent);
			} break;
			default:
				context.startActivity(intent);
				break;
			}
		} catch (Exception e) {
			// Any exception, including startActivity finding no app for the intent, ends in this
			// toast instead of a crash.
			ViewEffect.showToast(context, "无法打开，请安装相应的软件!");
		}
	}
}

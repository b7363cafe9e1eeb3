/*
 * Binds TransferInfo items to transfer rows and sends row button clicks to a TransferItemListener.
 * In normal mode each row has pause/resume and delete buttons; in long-select mode the delete
 * button becomes a selection toggle. mSelectIds holds the mLastMod values of the selected items
 * and is updated through addSelected. setDataForPosition also refreshes TransferActivity's
 * select-all button label.
 */
package com.syrazo.router.ui.filetransfer;

import android.content.Context;
import android.izy.widget.BaseListAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syrazo.router.R;
import com.syrazo.router.benas.device.DiskUtils;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;

import java.util.ArrayList;
import java.util.List;

public class TransferListAdapter extends BaseListAdapter<TransferInfo>{

	private TransferItemListener downloadItemListener;
	private Context mContext;
	private boolean isLongSelected;
	/**
	 * Holds mLastMod values, not mId.
	 */
	private List<Long> mSelectIds = new ArrayList<Long>();
	
	public TransferListAdapter(Context context) {
		mContext = context;
	}

	public void setDownloadItemListener(TransferItemListener downloadItemListener) {
		this.downloadItemListener = downloadItemListener;
	}
	
	public void setLongSelected(boolean isSelected){
		this.isLongSelected = isSelected;
	}
	
	/**
	 * The list is rebuilt from empty, so calling this twice with true does not add duplicates;
	 * false leaves it empty. This method does not redraw the rows.
	 */
	public void setSelectAll(boolean isSelect){
		mSelectIds.clear();
		for(TransferInfo info : getData()){
			info.isSelected = isSelect;
			if(isSelect){
				addSelected(info.mLastMod);
			}
		}
	}
	
	/**
	 * For example, with 3 items, the toggle that brings the set to 3 calls setAllSelect(false),
	 * and one that brings it to 0 calls setAllSelect(true).
	 */
	public void setDataForPosition(int position,boolean isSelect){
		getData().get(position).isSelected = isSelect;
		addSelected(getData().get(position).mLastMod);
		if(mSelectIds.size() == getData().size()){
			TransferActivity.setAllSelect(false);
		}else if(mSelectIds.size() == 0){
			TransferActivity.setAllSelect(true);
		}
	}
	
	/**
	 * Toggles membership: adding an id that is already present removes it instead.
	 */
	public void addSelected(long id){
		if(mSelectIds.contains(id)){
			mSelectIds.remove(Long.valueOf(id));
		}else{
			mSelectIds.add(id);
		}
	}
	
	public int getSelectCount(){
		return mSelectIds.size();
	}
	
	/**
	 * Selection ids are dropped before the items themselves, so the selection count matches what
	 * remains.
	 */
	public void removeList(List<TransferInfo> items){
		for(TransferInfo transinfo : items){
			if(mSelectIds.contains(transinfo.mLastMod)){
				mSelectIds.remove(Long.valueOf(transinfo.mLastMod));
			}
		}
		this.getData().removeAll(items);
	}
	
	/**
	 * A linear search that removes only the first item whose mId matches.
	 */
	public void remove(Long id ){
		for(int i=0; i<getCount(); i++){
			TransferInfo item = getItem(i);
			if(item.mId == id){
				remove(item);
				break;
			}
		}
	}
	
	public TransferInfo getTransferInfoById(Long id){
		for(int i=0; i<getCount(); i++){
			TransferInfo item = getItem(i);
			if(item.mId == id){
				return item;
			}
		}
		
		return null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.router_filetransfer_fragment_item, null);
		}
		
		final TransferInfo item = getItem(position);
		// The receiver in TransferFragment finds this row through this tag.
		convertView.setTag(item.mId);
		
		ViewHolder holder = ViewHolder.create(convertView);
		holder.imgFileIcon.setImageResource(item.getIconResId());
		holder.txtFileName.setText(item.mFileName);
		holder.txtFileSize.setText(DiskUtils.getFileSize(item.mTotalBytes));
		holder.proTransport.setProgress(item.getProgress());
		// Finished items hide their controls; other items must set them visible again, because
		// recycled rows may have had them hidden.
		if(TransferInfo.isStatusSuccess(item.mCompletedStatus)){
			holder.btnPause.setVisibility(View.GONE);
			holder.proTransport.setVisibility(View.INVISIBLE);
			holder.txtProgress.setVisibility(View.INVISIBLE);
		}else{
			// A recycled row may come from a finished item, which hid these views.
			holder.btnPause.setVisibility(View.VISIBLE);
			holder.proTransport.setVisibility(View.VISIBLE);
			holder.txtProgress.setVisibility(View.VISIBLE);
			if(TransferInfo.isStatusError(item.mCompletedStatus)){
				// Showing an error also sets the item to paused, so the next pause-button click is
				// treated as a resume.
				item.mTaskState = TransferInfo.TASK_CONTROL_PAUSE;
				holder.btnPause.setBackgroundResource(item.hasUpload() ? R.drawable.transport_item_upload : R.drawable.transport_item_download);
			}else{
				holder.btnPause.setBackgroundResource(R.drawable.transport_item_pause);
			}
			
			holder.txtProgress.setText(TransferFragment.getProgressText(item));
			holder.txtProgress.setTextColor(TransferFragment.getProgressTextColor(item.mCompletedStatus));
		}
		
		// Listeners are set again on every bind, because a recycled row still holds the listeners
		// of its previous item.
		holder.btnPause.setOnClickListener(pauseButtonClick(item));
		if(isLongSelected){
			if(item.isSelected){
				holder.btnDelete.setBackgroundResource(R.drawable.file_select);
			}else{
				holder.btnDelete.setBackgroundResource(R.drawable.file_noselect);
			}
			holder.btnDelete.setOnClickListener(selectButtonClick(position));
		}else{
			holder.btnDelete.setBackgroundResource(R.drawable.transport_item_delete);
			holder.btnDelete.setOnClickListener(deleteButtonClick(item));
		}
		
		return convertView;
	}
	
	private View.OnClickListener pauseButtonClick(final TransferInfo item){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadItemListener != null){
					// Passes the task state at the moment of the click, so the listener can tell
					// whether to pause or resume.
					downloadItemListener.onItemChanged(item, item.mTaskState);
				}
			}
		};
	}
	
	private View.OnClickListener deleteButtonClick(final TransferInfo item){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadItemListener != null){
					downloadItemListener.onItemDeleteClick(item);
				}
			}
		};
	}
	
	private View.OnClickListener selectButtonClick(final int position){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadItemListener != null){
					downloadItemListener.onSelectChanged(position);
				}
			}
		};
	}
	
	public interface TransferItemListener {
		void onItemChanged(TransferInfo transferInfo, int itemType);

		void onItemDeleteClick(TransferInfo transferInfo);
		
		void onSelectChanged(int position);
	}
}

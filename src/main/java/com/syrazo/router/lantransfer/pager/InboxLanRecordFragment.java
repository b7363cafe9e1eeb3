/*
 * Shows received LAN files in an expandable list grouped into picture, video, music, document and
 * other, with a selection mode for checking and deleting entries. onCreateView sets up the group
 * labels and starts a background database query. When the query finishes, the results are sorted
 * by file type into five lists held in childTotalData. The nested adapter, the click handlers and
 * the delete paths all read and edit those lists in place. Deleting marks records in the database
 * and sends a broadcast, while an incoming broadcast carrying an info_id removes one entry by id.
 * Most loops expect five lists, so they depend on the load having finished.
 */
package com.syrazo.router.lantransfer.pager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.lantransfer.LanTransferRecordActivity;
import com.syrazo.router.lantransfer.service.LanFileInfo;
import com.syrazo.router.lantransfer.service.LanTransferDbHelper;

import java.util.ArrayList;
import java.util.List;

public class InboxLanRecordFragment extends LanRecordFragment 
implements LanRecordFragmentAdapter.OnItemLanRecordClickListener,AdapterView.OnItemLongClickListener
{
	public static final String DELETE_ITEM_ACTION = "com.syrazo.router.DeleteItemAction";
	public static final String DELETE_ITEM_ACTION_FROM_INBOX="com.syrazo.router.DeleteItemActionInbox";
	/**
	 * Pinned-header wrapper taken from the layout; it hosts the ExpandableListView built in
	 * setExpandListviewData.
	 */
	private PinHeaderExpandableListView pinHeaderExPandListRecord=null;
	private LanTransferDbHelper dbHelper;
	/**
	 * Six labels: the five categories in the same order as the child lists, plus a blank sixth
	 * group that getGroupView hides.
	 */
	private List<String> groupData;
	//ExpandableListChildrenData
	public List<List<LanFileInfo>> childTotalData;
	private AsyncTask<String, Integer, List<LanFileInfo>> initTask;
	private List<LanFileInfo> childPicture = new ArrayList<LanFileInfo>();
	private List<LanFileInfo> childVideo = new ArrayList<LanFileInfo>();
	private List<LanFileInfo> childMusic = new ArrayList<LanFileInfo>();	
	private List<LanFileInfo> childDocument = new ArrayList<LanFileInfo>();
	private List<LanFileInfo> childOther = new ArrayList<LanFileInfo>();
	private View loadinglayout;
	/**
	 * Number of checked entries shown in the action bar. getCheckedItem and the checkbox handler
	 * recount it, and it is reset to 0 after deletes and cancels.
	 */
	private int checkItemNumber=0;
	/**
	 * Static, so the selection-mode flag is shared by every instance of this fragment;
	 * setChildContentShow reads it to show or hide checkboxes.
	 */
	public static boolean isLongPressItem = false;
	setPinHeaderRightPic setHeadpic = null;
	public ExpandListAdapter recordFragmentAdapter;
	private BroadcastReceiver deleteReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The load starts before loadinglayout and the list are assigned. This works because
		// onPostExecute is delivered on the main thread, which can only happen after this method
		// returns.
		initializeData();
		View layoutView = inflater.inflate(R.layout.router_lantransfer_record_inbox, container,false);
		loadinglayout=layoutView.findViewById(R.id.loadinglayout);
		loadinglayout.setVisibility(View.VISIBLE);
		pinHeaderExPandListRecord = (PinHeaderExpandableListView)layoutView.findViewById(R.id.pinheader_expandlistview);
		setExpandListviewData();
		registerDeleteMessage();
		return layoutView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerDeleteMessage called in onCreateView, so each created view registers
		// exactly one receiver and removes it here.
		getActivity().unregisterReceiver(deleteReceiver);
	}
	
	/**
	 * 注册删除广播，根据info_id删除对应的数据
	 */
	public void registerDeleteMessage(){
		IntentFilter filter= new IntentFilter(DELETE_ITEM_ACTION);
		getActivity().registerReceiver(deleteReceiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {
				// A missing extra yields -1, so nothing is removed unless some entry has that id.
				Long infoid =intent.getLongExtra("info_id", -1);
				deleteDateThroghId(infoid);
			}
		},filter);
	}
	
	/**
	 * 组装分类列表的数据到适配器
	 */
	public 	void setExpandListviewData(){
		// The list that is shown is created in code and handed to the pinned-header wrapper
		// instead of coming from the layout.
		ExpandableListView localexpandableListView = new ExpandableListView(getActivity());
		recordFragmentAdapter = new ExpandListAdapter(getActivity());
		localexpandableListView.setAdapter(recordFragmentAdapter);
		localexpandableListView.setDivider(null);
		localexpandableListView.setGroupIndicator(null);
		localexpandableListView.setOnItemLongClickListener(this);
		// Toggles the group by hand and returns true, so the list's own toggle does not run as
		// well and undo it.
		localexpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {	
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
					setHeadpic=new PinHeaderExpandableListView(getActivity());
					if(parent.isGroupExpanded(groupPosition)){
						parent.collapseGroup(groupPosition);
					}else{
						// false expands without animation.
						parent.expandGroup(groupPosition,false);
					}
					// Read after the toggle, so the header picture gets the new expanded state.
					setHeadpic.setPinHeaderPic(parent.isGroupExpanded(groupPosition));
					return true;
			}	
		});
		pinHeaderExPandListRecord.setExpandableListView(localexpandableListView);
		// Passed while childTotalData is still empty; onPostExecute fills it later.
		pinHeaderExPandListRecord.setChildData(childTotalData);
	}

	private AsyncTask<String, Integer, List<LanFileInfo>> loaderRecordData(){
		return new AsyncTask<String, Integer, List<LanFileInfo>>() {
			@Override
			protected List<LanFileInfo> doInBackground(String... params) {
 				// Runs off the main thread and fetches only completed receives.
 				List<LanFileInfo> fileList = dbHelper.queryReceiveCompleted();
				return fileList;
			}
			@Override
			protected void onPostExecute(List<LanFileInfo> result) {
				loadinglayout.setVisibility(View.GONE);
				super.onPostExecute(result);
				// a second load of the same fragment starts the groups afresh
				childPicture.clear(); childVideo.clear(); childMusic.clear(); childDocument.clear(); childOther.clear();
				categoryFile(result);
				// The add order must match the groupData labels so that group i shows the files
				// for label i.
				childTotalData.add(childPicture);
				childTotalData.add(childVideo);
				childTotalData.add(childMusic);
				childTotalData.add(childDocument);
				childTotalData.add(childOther);
				recordFragmentAdapter.notifyDataSetChanged();
				// Opens the picture group once data is present.
				pinHeaderExPandListRecord.getFrmexpandableListView().expandGroup(0);
				
			}
		};
	}
	
	/**
	 * 获取选中的Item个数
	 */
	
	public int getItemNumber(){
		int number=0;
		// Needs the five lists from onPostExecute; before that childTotalData is empty and get(0)
		// would throw.
		for(int i=0;i<5;i++){
			for(int j=0;j<childTotalData.get(i).size();j++){
				if(childTotalData.get(i).get(j).mChecked){
					number++;
				}
			}
		}
		return number;
	}
	
	public void categoryFile(List<LanFileInfo> result){
		for(int i =0;i<result.size();i++){
			LanFileInfo temp = result.get(i);
	        //根据文件的Extension进行文件分类
			addLanFileToChild(temp);
		}
	}
	
	private void addLanFileToChild(LanFileInfo info){
		// The category comes from the file name. Any type other than Image, Video, Audio or
		// Document goes to the other list.
		FileCategoryUtils.FileType filetype = FileCategoryUtils.getFileType(info.mFileName);
		if(filetype==FileCategoryUtils.FileType.Image){
			childPicture.add(info);
		}else if(filetype==FileCategoryUtils.FileType.Video){
			childVideo.add(info);
		}else if(filetype==FileCategoryUtils.FileType.Audio){
			childMusic.add(info);
		}else if(filetype==FileCategoryUtils.FileType.Document){
			childDocument.add(info);
		}else {
			childOther.add(info);
		}
	}
	
	/**
	 * 初始化属性
	 */
	private void initializeData(){
		dbHelper = new LanTransferDbHelper(getActivity());
		groupData = new ArrayList<String>();
		childTotalData = new ArrayList<List<LanFileInfo>>();
		groupData.add("图片");
		groupData.add("视频");
		groupData.add("音乐");
		groupData.add("文档");
		groupData.add("其他");
		// Blank sixth group: childTotalData never gets a sixth list, so getChildrenCount returns 0
		// for it and getGroupView hides its row.
		groupData.add(" ");
		initTask = loaderRecordData();
		initTask.execute();
	}
	
	/**
	 * 进入选择模式响应接口
	 */
	@Override
	public void onSelecteClick(View v) {
		// Entering selection mode makes setChildContentShow show the checkboxes on the next
		// refresh.
		isLongPressItem=true;
		// After loading, five lists give checkAllCount = 4.
		LanTransferRecordActivity.checkAllCount=(childTotalData.size()-1);
		recordFragmentAdapter.notifyDataSetChanged();
		
	}
	
	/***
	 * 取消当前选择响应接口
	 **/
	@Override
	public void onCheckCancelClick(View v) {
		Log.i("inboxlanren", "onCheckCancelClick....");
		isLongPressItem = false;
		// Checked flags are cleared along with the mode, so no stale ticks show if selection is
		// entered again.
		setAllUnCheck(false);
		checkItemNumber = 0;
		recordFragmentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置所有Checkbox是否被选中
	 * @param isCheck-是否被选中的标志
	 */
	public void setAllUnCheck(boolean isCheck){
		// With true, only unchecked entries are flipped and counted, so the count grows from its
		// current value. Example: three entries with one checked and checkItemNumber 1 ends at 3.
		// With false, every flag is cleared and the count drops to 0.
		for(int i=0;i<5;i++){
			for(int j=0;j<childTotalData.get(i).size();j++){
				if(isCheck){
					if(!childTotalData.get(i).get(j).mChecked){
						childTotalData.get(i).get(j).mChecked = true;
						checkItemNumber++;
					}
				}else{
					childTotalData.get(i).get(j).mChecked = false;
				}
			}		
		}
		if(!isCheck){
			checkItemNumber = 0;
		}
	}
	
	
	/**
	 * 全选/取消全选响应接口
	 */
	@Override
	public void onCheckAllChanged(View v, boolean isChecked) {
		//根据isChecked选中或取消所有Item
		setAllUnCheck(isChecked);
		// checkItemNumber must be updated by setAllUnCheck before it is shown here.
		getChoiceActionBar().setItemCheckedCount(checkItemNumber, null);
		recordFragmentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除选中item响应接口
	 */
	@Override
	public void onDeleteClick(View v) {
		// The checked entries are collected before they are removed from the lists. The call also
		// recounts checkItemNumber.
		List<LanFileInfo> infos = getCheckedItem();
		for(int i=0;i<5;i++){
			for(int j=0;j<childTotalData.get(i).size();j++){
				LanFileInfo info = childTotalData.get(i).get(j);
				if(info.mChecked){
					childTotalData.get(i).remove(j);
	                // Steps back so the entry that shifted into index j is checked too. Example:
	                // with checked entries at 1 and 2, removing 1 moves the old 2 to index 1, and
	                // j-- then j++ visits it.
	                j--;
				}
			}
		}
		deleteData(infos);
	}
	
	/**
	 * Removes at most one entry per group whose id matches, and only from memory; the database is
	 * not touched here.
	 */
	private void deleteDateThroghId(Long id){
		for(int i=0;i<5;i++){
			for(int j=0;j<childTotalData.get(i).size();j++){
				if(childTotalData.get(i).get(j).mId == id){
					childTotalData.get(i).remove(j);
					break;
				}
			}
		}
		checkItemNumber = 0;
		recordFragmentAdapter.notifyDataSetChanged();
	}
	
	private void deleteData(List<LanFileInfo> infos){
		if(infos.size()!=0){
			// Ids are copied in the order returned by getCheckedItem so they can be passed to the
			// database helper in one update.
			long[] ids= new long[infos.size()];
			int i =0;
			for(LanFileInfo info:infos){
				ids[i++]=info.mId;
			}
			ContentValues values = new ContentValues();
	    	// Records are not removed here; their task control column is set to CONTROL_DELETE.
	    	values.put(LanFileInfo.TASK_CONTROL, LanFileInfo.CONTROL_DELETE);
			dbHelper.update(values, ids);
			recordFragmentAdapter.notifyDataSetChanged();
		}
		//发送广播消息，通知数据已被删除
		Intent deleteDataMessage = new Intent(DELETE_ITEM_ACTION_FROM_INBOX);
		getActivity().sendBroadcast(deleteDataMessage);
		
		// When every category is empty, the selection footer and navigation are hidden, since
		// nothing is left to select.
		if((childDocument.size()==0)&&(childMusic.size()==0)&&(childVideo.size()==0)&&(childPicture.size()==0)&&(childOther.size()==0)){
			((IChoiceActionBar)getActivity()).showSelectionFooter(false);
			((IChoiceActionBar)getActivity()).showSelectionNav(false);
		}
		checkItemNumber = 0;
		// The action bar count is reset to match checkItemNumber.
		getChoiceActionBar().setItemCheckedCount(0,null);
	}

	@Override
	public void onItemCheckedChanged(LanFileInfo info, boolean isChecked) {
	}

	/**
	 * @return List<LanFileInfo>---获取被选中的Item数据
	 */
	public List<LanFileInfo> getCheckedItem(){
		List<LanFileInfo> results = new ArrayList<LanFileInfo>();
		checkItemNumber = 0;
		for(int i=0;i<5;i++){
			for(int j=childTotalData.get(i).size()-1;j>=0;j--){
				LanFileInfo info = childTotalData.get(i).get(j);
				if(info.mChecked){
					results.add(info);
					checkItemNumber++;
				}
			}
		}
		return results;
	}
	
	@Override
	public void onItemDeleteClick(LanFileInfo info) {
	}
	
	/**
	 * @return 根据infoId 获取InboxFrame中的某一项数据
	 */
	public LanFileInfo getTransferInfoById(long infoId) {
		for(int i=0;i<5;i++){
			for(int j=childTotalData.get(i).size()-1;j>=0;j--){
				LanFileInfo info = childTotalData.get(i).get(j);
				if(info.mId == infoId){
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public void notifyUpdateProgress(String action, long infoId,
			long currentBytes, int status) {
		super.notifyUpdateProgress(action, infoId, currentBytes, status);
		LanFileInfo info = getTransferInfoById(infoId);
		// Only a successful transfer that is not yet listed is added. It is read from the database
		// and added only if its completed status is STATUS_SUCCESS. Entries already listed are
		// left unchanged.
		if (LanFileInfo.isStatusSuccess(status)) {
		    if (info == null) {
		        info = dbHelper.getTask(infoId);
		        if (info != null && info.mCompletedStatus == LanFileInfo.STATUS_SUCCESS) {
		            addLanFileToChild(info);
		        }
		    }
		}
	    // The adapter is refreshed for every progress update, successful or not.
	    recordFragmentAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// These tags are set in getChildView and getGroupView. Group headers store -1 as the child
		// position.
		int groupPos = (Integer)view.getTag(R.id.backButton);
		int childPos = (Integer)view.getTag(R.id.body);
		// A long press on a header does not enter selection mode, but the selection navigation is
		// still shown below.
		if(childPos != -1){
			isLongPressItem=true;
			childTotalData.get(groupPos).get(childPos).mChecked=true;
		}
		recordFragmentAdapter.notifyDataSetChanged();
		((IChoiceActionBar)getActivity()).showSelectionNav(true);
		getChoiceActionBar().setItemCheckedCount(getSelectNumber(),null);
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	/**
	 * 获取选中Item项的个数 
	 */
	
	public int getSelectNumber(){
		int number=0;
		for(int i=0;i<5;i++){
			for(int j=childTotalData.get(i).size()-1;j>=0;j--){
				LanFileInfo info = childTotalData.get(i).get(j);
				if(info.mChecked){
					number++;
				}
			}
		}
		return number;
	}
	
	
	
	
	public void onHiddenChanged(boolean hidden){
		// Any hide or show leaves selection mode; the mChecked flags themselves are kept.
		isLongPressItem = false;
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * 扩展列表的适配器
	 * */
    class ExpandListAdapter extends BaseExpandableListAdapter {
    	
    	Context ctx;
        LayoutInflater inflater;

        public ExpandListAdapter(Context ctx) {
            this.ctx = ctx;
            inflater = LayoutInflater.from(ctx);
			
        }
        

        public Object getChild(int groupPosition, int childPosition) {

            return childTotalData.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions, which shift after a removal; this is why hasStableIds
            // returns false.
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            int i = 0;
            // The catch returns 0 for the hidden sixth group and for any call made before the
            // load, when the requested list does not exist.
            try {
                i = childTotalData.get(groupPosition).size();
            } catch (Exception e) {
            }
            return i;
        }

        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            View hView = null;
            ChildHolder childholder = null;
            // A new row gets a ChildHolder stored as its default tag; a recycled row reuses that
            // holder.
            if (convertView == null) {
            	childholder=new ChildHolder();
            	hView=inflater.inflate(R.layout.router_lantransfer_record_inbox_childrenitem,null);
            	initialChildControl(childholder,hView);
            	hView.setTag(childholder);
  			} else{
  				childholder= (ChildHolder) convertView.getTag();
  				hView=convertView;
  					
  			}
           
            setChildContentShow((LanFileInfo)getChild(groupPosition,childPosition),childholder,groupPosition,childPosition);
            // Positions are stored on the row so onItemLongClick can find the entry.
            hView.setTag(R.id.backButton, groupPosition);
            hView.setTag(R.id.body, childPosition);
            // This key stores a GroupHolder on group rows but an Integer on child rows.
            hView.setTag(R.id.bar, 321);
			
            
            return hView;
        }
        
        View.OnClickListener listenButton=new View.OnClickListener(){

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The tag has the form "group,child" and is set in setChildContentShow. For
				// example, "2,0" is the first music entry.
				String[] temptag=v.getTag().toString().split(",");
	            int gIndex=Integer.parseInt(temptag[0]);
	            int cIndex=Integer.parseInt(temptag[1]);
				switch(v.getId()){
					case R.id.chkItem:
						// The flag is flipped, then the count is rebuilt over all groups rather
						// than moved up or down by one.
						childTotalData.get(gIndex).get(cIndex).mChecked=!childTotalData.get(gIndex).get(cIndex).mChecked;
						checkItemNumber=0;
						for(int i=0;i<5;i++){
							for(int j=0;j<childTotalData.get(i).size();j++){
								if(childTotalData.get(i).get(j).mChecked){
									checkItemNumber++;
								}
							}
						}
						getChoiceActionBar().setItemCheckedCount(checkItemNumber, null);
						break;
					case R.id.btnDelete:
						List<LanFileInfo> infos = new ArrayList<LanFileInfo>();
						// The entry is taken out of its list first; deleteData then marks it in
						// the database and refreshes the adapter.
						infos.add(childTotalData.get(gIndex).remove(cIndex));
						deleteData(infos);
						break;
				}
			}
		};
		
		class ChildHolder{
			CheckBox chkItem;
			ImageView imgFileIcon;
			TextView txtFileName;
			TextView txtRecvTime;
			TextView txtFileSize;
			ImageButton btnDelete;
		}
        
		public void setChildContentShow(LanFileInfo lanFileinfo,ChildHolder childholder,int groupPosition,int childPosition)
		{
			// Checkboxes show only in selection mode, and each one mirrors its entry's mChecked
			// flag.
			if(isLongPressItem){
				childholder.chkItem.setVisibility(View.VISIBLE);
				if(lanFileinfo.mChecked){
					childholder.chkItem.setChecked(true);
				}else{
					childholder.chkItem.setChecked(false);
				}
			}else{
				childholder.chkItem.setVisibility(View.GONE);
			}
			childholder.btnDelete.setOnClickListener(listenButton);
			childholder.chkItem.setOnClickListener(listenButton);
			// Tags are rewritten on every bind because a recycled row may now stand for a
			// different position.
			childholder.chkItem.setTag(groupPosition + "," + childPosition);
			childholder.btnDelete.setTag(groupPosition + "," + childPosition);
			childholder.imgFileIcon.setBackgroundResource(lanFileinfo.getIconResId());
			childholder.txtFileName.setText(lanFileinfo.mFileName);
			childholder.txtFileSize.setText(lanFileinfo.getTotalBytesString());
			childholder.txtRecvTime.setText(lanFileinfo.getLastModificationString());
		}
		
		public void initialChildControl(ChildHolder ChildHolder,View convertView)
		{
			ChildHolder.chkItem=(CheckBox)convertView.findViewById(R.id.chkItem);
			ChildHolder.imgFileIcon=(ImageView)convertView.findViewById(R.id.imgFileIcon);
			ChildHolder.txtFileName=(TextView)convertView.findViewById(R.id.txtFileName);
			ChildHolder.txtRecvTime=(TextView)convertView.findViewById(R.id.txtRecvTime);
			ChildHolder.txtFileSize=(TextView)convertView.findViewById(R.id.txtFileSize);
			ChildHolder.btnDelete=(ImageButton)convertView.findViewById(R.id.btnDelete);
		}

        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public int getGroupCount() {
            return groupData.size();
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        	View hView=null;
        	GroupHolder groupHolder=null;
        	if (convertView == null) {
        		groupHolder=new GroupHolder();
  				hView = inflater.inflate(R.layout.router_lantransfer_record_inbox_parentitem,null);	
  				groupHolder.title=(TextView)hView.findViewById(R.id.record_inbox_parentitem_title);
  				groupHolder.indicatorpic=(ImageView)hView.findViewById(R.id.record_inbox_parentitem_indicatorpic);
  				// The holder is kept under the R.id.bar key because the default tag is overwritten
  				// with the group position below.
  				hView.setTag(R.id.bar, groupHolder);
  			} else{
  				groupHolder  =	(GroupHolder) convertView.getTag(R.id.bar);	
  				hView=convertView;
  			}
        	// Visibility is reset first, since a recycled row may have been hidden when it was
        	// group 5.
        	hView.setVisibility(View.VISIBLE);
        	if(groupPosition==5){
        		hView.setVisibility(View.GONE);
        	}
			groupHolder.title.setText(getGroup(groupPosition).toString());
			if (isExpanded)
				groupHolder.indicatorpic
						.setImageResource(R.drawable.router_lantransfer_itemexpand);
			else {
				groupHolder.indicatorpic
						.setImageResource(R.drawable.router_lantransfer_itemcollapse);
			}
            hView.setTag(R.id.backButton, groupPosition);
            // -1 marks a header row for onItemLongClick.
            hView.setTag(R.id.body, -1);
            hView.setTag(groupPosition);
			 
			return hView;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int chilPosition) {
            return true;
        }
    }
    @Override
    public void onAttach(Activity activity) {
    	Log.i("Fragment", "onAttach");
    	super.onAttach(activity);
    }
    
	/**
	 * Receives the expanded state after a group click. PinHeaderExpandableListView is the type
	 * assigned to it in onGroupClick.
	 */
	interface setPinHeaderRightPic{
		public void setPinHeaderPic(boolean isCollspab);
	}
	
}

/*
 * Hosts the file-transfer screen, with a segmented radio group that switches between upload,
 * download and completed fragments held in fragmentMap. Each fragment is added to frmContent once
 * and then only hidden or shown, so a tab keeps its list state between switches. The title bar has
 * two forms: the normal navigation bar, and a selection bar used during a long press in the
 * completed tab. Code outside the activity drives the selection bar through the Handler returned
 * by getHandler(), and the select-all button is driven through the static setAllSelect.
 */
package com.syrazo.router.ui.filetransfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;

import java.util.HashMap;
import java.util.Map;

public class TransferActivity extends RouterActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Message codes for mHandler: GONE and VISIBLE are passed to setSelectViewStatu, while COUNT
	 * carries the selected-item count in msg.obj.
	 */
	public static final int SELECT_TITLE_GONE = 0;
	public static final int SELECT_TITLE_VISIBLE = 1;
	public static final int SELECT_TITLE_COUNT = 2;
	
	private RadioGroup grdoSegmented;
	private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

	private RelativeLayout mTitleLayout; //未长按时的title栏;
	private LinearLayout mSelectLayout; //长按时的title栏
	private TextView mtxtSelectCount;  //已选标记栏
	/**
	 * Static so that the static setAllSelect can reach it; it holds the button of the most
	 * recently created activity.
	 */
	private static Button mSelectAll; //按钮
	/**
	 * Kept as a typed reference, in addition to its entry in fragmentMap, so the title-bar buttons
	 * can call the completed fragment directly.
	 */
	private CompletedFragment mCompFrag; //已完成 fragment;
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_filetransfer);
		setTitle("文件传输");
		
		fragmentMap.put(R.id.rbtnUpload, Fragment.instantiate(this, UploadFragment.class.getName()));
		fragmentMap.put(R.id.rbtnDownload, Fragment.instantiate(this, DownloadFragment.class.getName()));
		mCompFrag = new CompletedFragment();
		fragmentMap.put(R.id.rbtnFinish, mCompFrag);

		grdoSegmented = (RadioGroup)findViewById(R.id.grdoSegmented);
		grdoSegmented.setOnCheckedChangeListener(this);

		// This fires onCheckedChanged and shows the upload tab before the title views below are
		// looked up, which is why onCheckedChanged null-checks mSelectLayout.
		grdoSegmented.check(R.id.rbtnUpload);

		mTitleLayout = (RelativeLayout)findViewById(R.id.navigationBar);
		mSelectLayout = (LinearLayout)findViewById(R.id.layoutCheckTitle);
		mtxtSelectCount = (TextView)findViewById(R.id.txtCheckCount);
		mSelectAll = (Button)findViewById(R.id.btnCheckAll);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label doubles as its state: each click flips between "全选" and "全不选"
				// and applies the matching selection to the completed list.
				String vaule = mSelectAll.getText().toString();
				if(vaule.equals("全选")){
					mSelectAll.setText("全不选");
					mCompFrag.setSelectAll(true, false);
				}else if(vaule.equals("全不选")){
					mSelectAll.setText("全选");
					mCompFrag.setSelectAll(false, false);
				}
			}
		});
		
		findViewById(R.id.btnCheckCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectViewStatu(SELECT_TITLE_GONE);
				// Leaving selection mode also resets the completed fragment's long-press state to
				// 0, so returning to that tab does not reopen the selection bar.
				mCompFrag.setLongPressed(0);
			}
		});
		findViewById(R.id.backButton).setVisibility(View.VISIBLE);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(mHandler == null){
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// For example, what=2 with obj=3 sets the text to "已选择3项"; any other code is
					// treated as a visibility state.
					if(msg.what == SELECT_TITLE_COUNT){
						mtxtSelectCount.setText("已选择"+msg.obj.toString()+"项");
					}else{
						setSelectViewStatu(msg.what);
					}
				};
			};
		}
	}
	
	
	/**
	 * Exactly one of the two title bars is visible; any value other than 0 or 1 leaves both
	 * unchanged.
	 */
	public void setSelectViewStatu(int statu){ //设置长按时显示、状态
		switch (statu) {
		case SELECT_TITLE_GONE: //false
			mTitleLayout.setVisibility(View.VISIBLE);
			mSelectLayout.setVisibility(View.GONE);
			break;
		case SELECT_TITLE_VISIBLE: //true
			mTitleLayout.setVisibility(View.GONE);
			mSelectLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * true sets the label to "全选" and false sets it to "全不选"; the adapter calls this when every
	 * item, or none, is selected.
	 */
	public static void setAllSelect(boolean isAll){    //内容区域改变 按钮变更为相对应的显示值；
		if(isAll){
			mSelectAll.setText("全选");
		}else{
			mSelectAll.setText("全不选");
		}
	}
	
	public Handler getHandler(){
		return this.mHandler;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		replaceFragment(fragmentMap.get(checkedId));
		// The selection bar belongs only to the completed tab: it is hidden when another tab is
		// chosen and restored on return if the completed fragment still reports a long press of 1.
		if(checkedId != R.id.rbtnFinish && mSelectLayout != null && mSelectLayout.getVisibility()==View.VISIBLE){
			setSelectViewStatu(SELECT_TITLE_GONE);
		}else if(checkedId == R.id.rbtnFinish && mCompFrag != null && mCompFrag.getLongPressed() == 1){
			setSelectViewStatu(SELECT_TITLE_VISIBLE);
		}
	}
	
	private Fragment currmentFragment;
	
	private void replaceFragment(Fragment mFragment) {
		// Reselecting the current tab does nothing, which avoids a hide and show of the same
		// fragment.
		if (mFragment.equals(currmentFragment))
			return;

		if (currmentFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(currmentFragment);
			ft.commit();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The first time a fragment is shown it is added; after that it is only shown, so it is
		// not recreated.
		if (!mFragment.isAdded()) {
			ft.add(R.id.frmContent, mFragment).commit();
		} else {
			ft.show(mFragment).commit();
		}

		currmentFragment = mFragment;
	}

}

/*
 * Tab page that embeds a LanTransferFileBrowser in a one-page ViewPager. onCreateView fills in
 * default settings and creates the browser. initView then finds the title and toolbar views, hides
 * them and starts the browser's query. The browser's view becomes the pager's only page. The
 * hosting activity forwards the back key here, and this fragment passes it to the browser's
 * goBack.
 */
package com.syrazo.router.lantransfer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.ui.file.SDCardChangeReceiver;
import com.syrazo.router.ui.file.filebrowser.LanTransferFileBrowser;
import com.syrazo.router.ui.file.files.FileManager;

import java.util.ArrayList;
import java.util.List;

public class LanTransferFileFragment extends LanTransferFragment implements View.OnClickListener {
	
	private String TAG = "LanTransferFileFragment";
	private ViewPager mViewPager;
	private List<View> mViews;
	private List<String> mTitles;
	private View parentView;
	private FrameLayout lfrmFileOperation; 
	private FrameLayout lfrmFileTitle; 
	private LinearLayout lfrmFileTitle1; 
	private LinearLayout lfrmFileTitle2; 
	private TextView txtFileLocationType1; 
	private TextView txtFileLocationType2; 
	private TextView txtFileSelectCount;
	private Button btnFileSelectAll;
	private Button btnFileSelectCancel;
	private ImageButton ibtnFileBack;  

	private LanTransferFileBrowser mFileBrowser;
	private SDCardChangeReceiver mReceiver;
	
	public static int mScreenWidth;

	private String fileType = "";
	private String currFolder = "";
	
	private String intentComeType = "";
	private String comeActivityTag = "LanTransferActivity";
	
	public LanTransferFileFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.router_lantransfer_page_file, null);

		// Empty values get defaults: fileType becomes smb and intentComeType becomes view.
		// comeActivityTag already starts as LanTransferActivity, so its fallback applies only if
		// that field is emptied.
		fileType = (fileType == null || fileType.equals("") ? "smb" : fileType);
		intentComeType = (intentComeType == null || intentComeType.equals("") ? "view" : intentComeType);

		comeActivityTag = (comeActivityTag == null || comeActivityTag.equals("") ? "fileFileActivity" : comeActivityTag);

		currFolder = (currFolder == null ? "" : currFolder);

		String locationcurrFolder = "";

		// With the defaults above, fileType is smb, so locationcurrFolder stays empty and the
		// browser starts from an empty folder path.
		if (fileType.equals("location")) { // android file evn

			locationcurrFolder = (currFolder == null ? "" : currFolder);

		} else if (fileType.equals("smb")) {
			currFolder = currFolder == null ? "" : currFolder;
		}

		// Whatever fileType holds, the browser is opened as location with the ALL filter.
		mFileBrowser = new LanTransferFileBrowser(getActivity().getApplicationContext(), parentView, locationcurrFolder, FileManager.FileFilter.ALL,
				"location", intentComeType, comeActivityTag);

		// initView has to follow the browser's creation because it calls InitQueryData on
		// mFileBrowser.
		initView();

		mViews = new ArrayList<View>();

		mViews.add(mFileBrowser.getView());

		mTitles = new ArrayList<String>();

		// ViewPager
		mViewPager = (ViewPager) parentView.findViewById(R.id.file_viewpager);
		// mViews is filled before the adapter is set, because getCount reads its size.
		mViewPager.setAdapter(mPagerAdapter);

		lfrmFileOperation.setVisibility(View.GONE);

		return parentView;
	}

	@Override
	public void onResume() {

		super.onResume();
		
	    mFileBrowser.setCtxDestory(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void initView() {
		// The title bars and toolbar are looked up and click listeners are attached, but the
		// navigation bar and toolbar are left hidden.
		lfrmFileTitle = (FrameLayout) parentView.findViewById(R.id.layoutNavigationBar);
		lfrmFileTitle.setVisibility(View.GONE);

		lfrmFileTitle1 = (LinearLayout) parentView.findViewById(R.id.layoutDefaultNavigation);
		lfrmFileTitle2 = (LinearLayout) parentView.findViewById(R.id.layoutCheckTitle);

		ibtnFileBack = (ImageButton) parentView.findViewById(R.id.ibtnBack);
		ibtnFileBack.setOnClickListener(this); 

		txtFileLocationType1 = (TextView) parentView.findViewById(R.id.txtTitleLeft);
		txtFileLocationType2 = (TextView) parentView.findViewById(R.id.txtTitleRight);
		
		btnFileSelectAll = (Button) parentView.findViewById(R.id.btnCheckAll);
		btnFileSelectAll.setOnClickListener(this);
		
		txtFileSelectCount = (TextView) parentView.findViewById(R.id.txtCheckCount);
		
		btnFileSelectCancel = (Button) parentView.findViewById(R.id.btnCheckCancel);
		btnFileSelectCancel.setOnClickListener(this);

		lfrmFileOperation = (FrameLayout) parentView.findViewById(R.id.layoutToolbar);

		mTitles = new ArrayList<String>();

		mFileBrowser.InitQueryData();

		lfrmFileOperation.setVisibility(View.GONE);
	}

	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		// Pages are never removed from the pager, so the single browser view stays attached.
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// addView throws if the view already has a parent. That exception is ignored, and the
			// same view is returned, which isViewFromObject matches by identity.
			try {
				((ViewPager) container).addView(mViews.get(position % mViews.size()), 0);
			} catch (Exception e) {
			}

			// The modulo maps any position onto the list. With one view, every position returns
			// the browser view.
			return mViews.get(position % mViews.size());
		}
	};

	@Override
	public void onClick(View view) {
		// Every id falls to default, so clicks on the back, select-all and cancel buttons do
		// nothing here.
		switch (view.getId()) {
		default:
			return;
		}
	}

	// 响应手机自带 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back moves the browser via goBack, then the base fragment's result is returned.
		// LanTransferActivity returns that result for tab 3.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mFileBrowser.goBack();
		}

		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Activity that shows two file pages in one ViewPager, the local page first and the router page
 * second, and opens on the router page.
 */
package com.syrazo.router.fileshare;

import android.izy.widget.DefaultPagerAdapter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;

public class FileShareActivity extends RouterActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, which otherwise finds no pager and returns
		// null.
		setContentView(R.layout.router_fileshare_content);
		vpagerFile = (ViewPager) findViewById(R.id.vpagerFile);
		
		filelistAdapter = new DefaultPagerAdapter();
		// Add order sets the page indexes: local is 0 and router is 1, which setCurrentItem(1)
		// relies on.
		filelistAdapter.add(new LocalFileSharerContentPageView(FileShareActivity.this));
		filelistAdapter.add(new RouterFileShareContentPageView(FileShareActivity.this));
		vpagerFile.setAdapter(filelistAdapter);
		// Called after setAdapter so the pager has both pages to select from.
		vpagerFile.setCurrentItem(1);
	}


	private DefaultPagerAdapter filelistAdapter;
	
	ImageButton ibtnBack;
	TextView txtTitleLeft;
	TextView txtTitleRight;
	ImageButton ibtnCamera;

	
	LinearLayout checkNavLayout;
	Button btnCheckAll;
	Button btnCheckCancel;
	TextView txtCheckCount;
	RelativeLayout defaultNavLayout;
	Button btnSearchFile;
	Button btnSwitchView;
	Button btnSortFile;
	Button btnNewDirectory;
	Button btnRefresh;
	
	FrameLayout toolbarLayout;
	LinearLayout defaultToolbarLayout;
	Button btnUpload;
	Button btnMore;
	LinearLayout moveToolbarLayout;
	Button btnMoveNewDirectory;
	Button btnMovePaste;
	Button btnMoveCancel;
	LinearLayout checkToolbarLayout;
	Button btnCopyFile;
	Button btnCutFile;
	Button btnDeleteFile;
	
	private ViewPager vpagerFile;
	
}

/*
 * A FrameLayout page that lists one root folder. It reads the router's web root when the instance
 * is a RouterFileShareContentPageView, and the default SD card path otherwise. Four widgets (list,
 * grid, sticky-header list, sticky-header grid) share one adapter, and setViewMode makes one of
 * them visible. The constructor inflates and wires the widgets, then starts a background listing.
 * When the listing arrives it is handed to the adapter, the loading overlay is hidden, and an
 * empty result shows the not-found panel. Tapping a folder opens FileFileActivity, and detaching
 * from the window cancels the listing task.
 */
package com.syrazo.router.fileshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.izy.os.SimpleAsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.cloud.router.core.ResourceInfo;
import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.core.IResource;
import com.syrazo.router.core.ResourceFactory;
import com.syrazo.router.ui.file.FileFileActivity;
import com.zalvotor.gridheaders.StickyGridHeadersGridView;
import com.zalvotor.listheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: FileShareContentPageView 
 * @Description: 文件分享 中文件列表显示视图
 */
@SuppressLint("WrongViewCast")
public class FileShareContentPageView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ImageButton btnBackUpLevel;

	private ListView lstFilelist;

	/**
	 * One adapter for all four widgets, so data set once is available in every view mode.
	 */
	private FileShareContentPageAdapter pagerContentAdapter;

	private TextView txtCurrentPath;
	private TextView txtCategoryName;

	private Context mContext;

	/**
	 * List from the start; toggleView switches on it.
	 */
	public ViewMode viewMode;

	private GridView grdFilelist;

	private StickyListHeadersListView lstHeaderFilelist;

	private StickyGridHeadersGridView grdHeaderFilelist;

	private FrameLayout errorStatusLayout;

	/**
	 * Written when the listing finishes and read by errorStatusLayout to pick the panel's icon and
	 * text.
	 */
	private ErrorStatus errorStatus;

	private ImageView imgErrorIcon;

	private TextView txtErrorHint;

	/**
	 * The Header variants show items under sticky per-day headers; List and Grid show them without
	 * headers.
	 */
	public enum ViewMode {
		List, Grid, ListHeader, GridHeader
	}

	/**
	 * The shown code assigns only None or FileNotFound.
	 */
	private enum ErrorStatus {
		None, WifiNotConnected, UsbNotMount, DiskReadFailure, FileNotFound
	}

	/**
	 * Assigned by initData, which the constructor runs, so onDetachedFromWindow has a task to
	 * cancel.
	 */
	private SimpleAsyncTask<?> asyncTask;

	public FileShareContentPageView(Context context) {
		super(context);
		// initView must run first, since initData uses the adapter and the loading overlay it sets
		// up.
		initView(context);
		initData();
	}

	private void initView(Context context) {
		mContext = context;

		inflate(context, R.layout.router_fileshare_content_page, this);

		txtCategoryName = (TextView) findViewById(R.id.txtCategoryName);
		txtCurrentPath = (TextView) findViewById(R.id.txtCurrentPath);
		btnBackUpLevel = (ImageButton) findViewById(R.id.btnBackUpLevel);
		lstFilelist = (ListView) findViewById(R.id.lstFilelist);
		grdFilelist = (GridView) findViewById(R.id.grdFilelist);
		lstHeaderFilelist = (StickyListHeadersListView) findViewById(R.id.lstHeaderFilelist);
		grdHeaderFilelist = (StickyGridHeadersGridView) findViewById(R.id.grdHeaderFilelist);
		errorStatusLayout = (FrameLayout) findViewById(R.id.errorStatusLayout);
		imgErrorIcon = (ImageView) findViewById(R.id.imgErrorIcon);
		txtErrorHint = (TextView) findViewById(R.id.txtErrorHint);

		pagerContentAdapter = new FileShareContentPageAdapter(mContext);

		this.lstFilelist.setAdapter(pagerContentAdapter);
		this.grdFilelist.setAdapter(pagerContentAdapter);
		this.lstHeaderFilelist.setAdapter(pagerContentAdapter);
		this.grdHeaderFilelist.setAdapter(pagerContentAdapter);

		this.lstFilelist.setOnItemLongClickListener(this);
		this.grdFilelist.setOnItemLongClickListener(this);
		this.lstHeaderFilelist.setOnItemLongClickListener(this);
		this.grdHeaderFilelist.setOnItemLongClickListener(this);
		this.lstFilelist.setOnItemClickListener(this);
		this.grdFilelist.setOnItemClickListener(this);
		this.lstHeaderFilelist.setOnItemClickListener(this);
		this.grdHeaderFilelist.setOnItemClickListener(this);

		btnBackUpLevel.setOnClickListener(this);
		// Both calls are needed: the page picks the visible widget, and the adapter picks the item
		// layout it inflates.
		setViewMode(ViewMode.List);
		pagerContentAdapter.setViewMode(ViewMode.List);
	}

	protected void initData() {
		showLoadingProgressDialog();

		asyncTask = new SimpleAsyncTask<List<ResourceInfo>>() {

			@Override
			protected List<ResourceInfo> doInBackground() {
				RouterApplication app = RouterApplication.getInstance();
				// The runtime type alone selects the source. The router subclass lists the web
				// root section URL through the Router resource model, and every other instance
				// lists the SD card path through the Local model.
				boolean router = FileShareContentPageView.this instanceof RouterFileShareContentPageView;
				String folder = router ? app.getWebRootSectionURL() : app.getDefaultSDCardPath();
				// The listing is sorted by name and copied into a new ArrayList before it reaches
				// the adapter.
				return new ArrayList<ResourceInfo>(app.getResourceFactory().create(router ? ResourceFactory.ResourceModel.Router
						: ResourceFactory.ResourceModel.Local).list(folder, IResource.ResourceSort.Name));
			}

			@Override
			protected void onPostExecute(List<ResourceInfo> data) {
				super.onPostExecute(data);
				pagerContentAdapter.setData(data);
				cancelProgressDialog();
				// An empty listing shows the not-found panel; any items hide the panel.
				errorStatus = data.isEmpty() ? ErrorStatus.FileNotFound : ErrorStatus.None;
				errorStatusLayout();
			}
		};
		asyncTask.execute();
	}

	/**
	 * Flips between list and grid but keeps the header choice, e.g. ListHeader becomes GridHeader
	 * and GridHeader becomes ListHeader.
	 */
	public void toggleView() {
		switch (viewMode) {
			case List:
				setViewMode(ViewMode.Grid);
				pagerContentAdapter.setViewMode(ViewMode.Grid);
				break;
			case Grid:
				setViewMode(ViewMode.List);
				pagerContentAdapter.setViewMode(ViewMode.List);
				break;
			case ListHeader:
				setViewMode(ViewMode.GridHeader);
				pagerContentAdapter.setViewMode(ViewMode.GridHeader);
				break;
			case GridHeader:
				setViewMode(ViewMode.ListHeader);
				pagerContentAdapter.setViewMode(ViewMode.ListHeader);
				break;
		}
	}

	/**
	 * Hides all four widgets before showing the one for the mode, so a switch never leaves two
	 * visible. The adapter's mode is not changed here, so callers set it separately.
	 */
	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
		lstFilelist.setVisibility(View.GONE);
		grdFilelist.setVisibility(View.GONE);
		lstHeaderFilelist.setVisibility(View.GONE);
		grdHeaderFilelist.setVisibility(View.GONE);

		switch (viewMode) {
			case List:
				lstFilelist.setVisibility(View.VISIBLE);
				break;
			case Grid:
				grdFilelist.setVisibility(View.VISIBLE);
				break;
			case ListHeader:
				lstHeaderFilelist.setVisibility(View.VISIBLE);
				break;
			case GridHeader:
				grdHeaderFilelist.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Hides the loading overlay and the panel first; None leaves both hidden, and each other
	 * status shows the panel with its own icon and text. UsbNotMount and DiskReadFailure share the
	 * same icon.
	 */
	private void errorStatusLayout() {
		cancelProgressDialog();
		errorStatusLayout.setVisibility(View.GONE);
		switch (errorStatus) {
			case WifiNotConnected:
				errorStatusLayout.setVisibility(View.VISIBLE);
				imgErrorIcon.setImageResource(R.drawable.wifi_error);
				txtErrorHint.setText(R.string.fileshare_wifi_not_connected);
				break;
			case UsbNotMount:
				errorStatusLayout.setVisibility(View.VISIBLE);
				imgErrorIcon.setImageResource(R.drawable.usb_error);
				txtErrorHint.setText(R.string.fileshare_usb_not_mount);
				break;
			case DiskReadFailure:
				errorStatusLayout.setVisibility(View.VISIBLE);
				imgErrorIcon.setImageResource(R.drawable.usb_error);
				txtErrorHint.setText(R.string.fileshare_disk_read_failure);
				break;
			case FileNotFound:
				errorStatusLayout.setVisibility(View.VISIBLE);
				imgErrorIcon.setImageResource(R.drawable.not_have_file);
				txtErrorHint.setText(R.string.fileshare_file_not_found);
				break;
		}
	}

	public void showLoadingProgressDialog() {
		this.findViewById(R.id.loadinglayout).setVisibility(View.VISIBLE);
	}

	public void cancelProgressDialog() {
		this.findViewById(R.id.loadinglayout).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBackUpLevel:
				break;
		}
	}

	/** A folder opens in FileFileActivity, on the phone ("location") or on the router ("smb"). */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResourceInfo item = pagerContentAdapter.getItem(position);
		if (item.isDirectory()) {
			boolean router = this instanceof RouterFileShareContentPageView;
			Intent intent = new Intent(mContext, FileFileActivity.class);
			// For the router, the item path is prefixed with the web root URL; a local path is
			// passed unchanged.
			intent.putExtra("currFolder", router ? RouterApplication.getInstance().getWebRootURL() + item.getPath() : item.getPath());
			intent.putExtra("locationType", router ? FileItem.FTYPE_SMB : FileItem.FTYPE_LOCAL);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Returning true consumes the long press, so the same touch does not also trigger onItemClick.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ResourceInfo item = pagerContentAdapter.getItem(position);
		pagerContentAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Asks the listing task to cancel once the page leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		asyncTask.cancel();
	}

}

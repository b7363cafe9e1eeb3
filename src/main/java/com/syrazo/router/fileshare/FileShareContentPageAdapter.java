/*
 * Binds ResourceInfo items to the views of four widgets: plain and sticky-header lists and grids.
 * The current ViewMode picks which item layout a new view is inflated with. getHeaderId and
 * getHeaderView group items by the calendar day of their last update, so header sections follow
 * the order of the data. Each bind shows the file-type icon at once and may then start a thumbnail
 * load. Images load through the Volley ImageLoader, and local videos load through AsynVideoLoader.
 * The ImageView's tag holds the pending load, so a recycled view can cancel it before starting a
 * new one.
 */
package com.syrazo.router.fileshare;

import android.content.Context;
import android.izy.widget.BaseListAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.volley.RequestManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.syrazo.cloud.router.core.ResourceInfo;
import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileShareContentPageView.ViewMode;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.zalvotor.gridheaders.StickyGridHeadersSimpleAdapter;
import com.zalvotor.listheaders.StickyListHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileShareContentPageAdapter extends BaseListAdapter<ResourceInfo> implements StickyListHeadersAdapter, StickyGridHeadersSimpleAdapter {

	/**
	 * Scratch references, reassigned on every getView/getHeaderView call from the tag of the view
	 * being bound; they carry no state between calls.
	 */
	private ViewHolder holder;
	private ViewHeaderHolder holderHeader;
	/**
	 * Null until setViewMode is called; a null mode takes the plain-list path and layout.
	 */
	private ViewMode mViewMode;
	private Context mContext;

	/**
	 * The context is used only to inflate item and header layouts.
	 */
	public FileShareContentPageAdapter(Context context) {
		this.mContext = context;
	}
	
	
	/**
	 * Notifying makes attached widgets rebind. Only newly inflated views pick up the layout for
	 * the new mode.
	 */
	public void setViewMode(ViewMode viewMode) {
		this.mViewMode = viewMode;
		this.notifyDataSetChanged();
	}

	
	/**
	 * Turns the eight-digit year-month-day string into a number. Items updated on the same day get
	 * equal ids and share one sticky header, and later days give larger ids. Locale.ROOT keeps the
	 * digits ASCII so parseLong cannot fail on localized numerals.
	 */
	@Override
	public long getHeaderId(int

	position) {
		String lastUpdated = formatTimeYMD(getItem(position).getLastUpdated());
		return Long.parseLong(lastUpdated);
	}

	
	private static String formatTimeYMD(long lastUpdated) {
		Date date = new Date(lastUpdated);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
		return df.format(date);
	}

	
	/**
	 * Uses the same year, month and day fields as formatTimeYMD, so each header's label matches
	 * the group chosen by getHeaderId.
	 */
	private static String formatTimeYYMMDD(long lastUpdated) {
		Date date = new Date(lastUpdated);
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.ROOT);
		return df.format(date);
	}

	
	/**
	 * Reuses a recycled header view through its tagged holder and only inflates when none is
	 * given.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holderHeader = new ViewHeaderHolder();
			convertView = View.inflate(mContext, R.layout.router_fileshare_content_page_header, null);
			convertView.setTag(holderHeader);
			holderHeader.txtHeaderName = (TextView) convertView.findViewById(R.id.txtHeaderName);
		} else {
			holderHeader = (ViewHeaderHolder) convertView.getTag();
		}
		holderHeader.txtHeaderName.setText(formatTimeYYMMDD(getItem(position).getLastUpdated()));
		return convertView;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Grid and GridHeader both end in getListView; layout selection happens there from
		// mViewMode.
		return mViewMode == ViewMode.Grid ? getGridView(position, convertView, parent) : getListView(position, convertView, parent);
	}

	
	private View getGridView(int position, View convertView, ViewGroup parent) {
		return getListView(position, convertView, parent);
	}

	
	private View getListView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only at inflation; a recycled convertView keeps the layout it
			// was first created with.
			boolean isGrid=mViewMode == ViewMode.Grid || mViewMode == ViewMode.GridHeader;
			
			int layoutId=isGrid? R.layout.router_fileshare_content_page_grid_item: R.layout.router_fileshare_content_page_list_item;

			convertView = View.inflate(mContext, layoutId, null);
			holder.imgFileIcon = (ImageView) convertView.findViewById(R.id.imgFileIcon);
			holder.imgFavIcon = (ImageView) convertView.findViewById(R.id.imgFavIcon);
			holder.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
			holder.secondaryAttrLayout = convertView.findViewById(R.id.secondaryAttrLayout);
			holder.txtFileSize = (TextView) convertView.findViewById(R.id.txtFileSize);
			holder.txtLastModified = (TextView) convertView.findViewById(R.id.txtLastModified);
			holder.imgCheckbox = (ImageView) convertView.findViewById(R.id.imgCheckbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResourceInfo item = getItem(position);
		setImageView(holder.imgFileIcon, item);
		holder.imgFavIcon.setVisibility((item.isFavorite()) ? View.VISIBLE : View.GONE);
		holder.txtFileName.setText(item.getName());
		// INVISIBLE rather than GONE keeps the space of the size/date block, so rows and cells
		// keep the same height with or without it.
		if (item.isDirectory() || item.getFileType() == FileCategoryUtils.FileType.Image || item.getFileType() == FileCategoryUtils.FileType.Video) {
			holder.secondaryAttrLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.secondaryAttrLayout.setVisibility(View.VISIBLE);
			holder.txtFileSize.setText(item.getFileSizeString());
			holder.txtLastModified.setText(item.getLastUpdatedString());
		}
		return convertView;
	}

	
	/**
	 * The type icon is set first and any load still pending on a recycled view is cancelled, so the
	 * view never shows the previous item's picture. The icon id also decides which loader runs.
	 * Sources other than Local and Router keep just the icon.
	 */
	private void setImageView(ImageView iv, ResourceInfo item) {
		int iconId = item.getIconResId();
		iv.setImageResource(iconId);
		if (iv.getTag() instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) iv.getTag()).cancelRequest();
		} else if (iv.getTag() instanceof AsynLoader) {
			((AsynLoader) iv.getTag()).cancel();
		}
		switch (item.getSource()) {
			case Local:
				loaderLocalImage(iv, item, iconId);
				break;
			case Router:
				loaderRouterImage(iv, item, iconId);
				break;
		}
	}

	
	/**
	 * Only the image and video icons lead to a thumbnail load; any other icon id leaves the static
	 * icon in place.
	 */
	public void loaderLocalImage(ImageView iv, ResourceInfo item, int iconId) {
		switch (iconId) {
			case R.drawable.ic_file_image:
				loaderImage(iv, item.getHref(), iconId);
				break;
			case R.drawable.ic_file_video:
				loaderVideo(iv, item.getHref());
				break;
		}
	}

	
	/**
	 * Router images load from the item's href. The video case only cancels a pending image request
	 * and starts no loader, so the video icon stays.
	 */
	public void loaderRouterImage(ImageView iv, ResourceInfo item, int iconId) {
		String href;
		switch (iconId) {
			case R.drawable.ic_file_image:
				loaderImage(iv, item.getHref(), iconId);
				break;
			case R.drawable.ic_file_video:
				Object obj = iv.getTag();
				if (obj instanceof ImageLoader.ImageContainer) {
					((ImageLoader.ImageContainer) obj).cancelRequest();
				}
				href = RouterApplication.CAMERA_PATH.getPath() + (item.getName());
				break;
		}
	}

	
	/**
	 * The returned container is stored as the view's tag so the next bind of this view can cancel
	 * it.
	 */
	public void loaderImage(ImageView iv, String url, int iconId) {
		Object obj = iv.getTag();
		if (obj instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) obj).cancelRequest();
		}
		ImageLoader.ImageContainer imageContainer = RequestManager.imageLoader(iv, url, iconId, iconId, 96, 96);
		iv.setTag(imageContainer);
	}

	
	/**
	 * A new loader is made per call and tagged before execute, so a later bind finds it on the
	 * view and can cancel it.
	 */
	public void loaderVideo(ImageView iv, String url) {
		Object obj = iv.getTag();
		if (obj instanceof AsynLoader) {
			((AsynLoader) obj).cancel();
		}
		AsynLoader videoLoader = new AsynVideoLoader();
		iv.setTag(videoLoader);
		videoLoader.execute(iv, url);
	}

	
	/**
	 * Caches the child views found once at inflation, so rebinding a recycled view needs no
	 * findViewById calls.
	 */
	private static class ViewHolder {
		public android.widget.ImageView imgFileIcon;
		public android.widget.ImageView imgFavIcon;
		public android.widget.TextView txtFileName;
		public android.view.View secondaryAttrLayout;
		public android.widget.TextView txtFileSize;
		public android.widget.TextView txtLastModified;
		public android.widget.ImageView imgCheckbox;
	}

	
	/**
	 * Holds the header label so recycled header views skip the lookup.
	 */
	private static class ViewHeaderHolder {
		public TextView txtHeaderName;
	}

}

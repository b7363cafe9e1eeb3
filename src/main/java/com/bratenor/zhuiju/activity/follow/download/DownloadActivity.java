/*
 * Shows the user's video downloads in a pull-to-refresh list and offers pause-all, start-all, a
 * choose mode, selecting rows and deleting them. The rows come from videos, which DownloadAdapter
 * holds by reference, so changing that list and calling notifyDataSetChanged redraws them.
 * Requests go through DownloadUtils, which shares this activity's DownloadHandler. onCreate queues
 * a status pull and a progress poll on that handler and shows a loading dialog. The chooseMode
 * flag set in onClick decides in getView whether rows show checkboxes, and each bean's choosed
 * flag decides whether its box is ticked.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.customview.RoundProgressBar;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadActivity extends BaseFragmentActivityUmeng implements
		View.OnClickListener {
	static final String logTag = DownloadActivity.class.getSimpleName();

	/**
	 * One dialog serves the first load and the pause-all, start-all and delete actions; each
	 * caller sets its own message before show.
	 */
	LoadingDialogShow loadingDialog;

	DownloadUtils downloadUtils;

	PullToRefreshListView refreshListView;// 下拉列表

	// 标题栏控件
	private LinearLayout backTitleLayout;// 返回按钮
	private LinearLayout btn1Layout; // 标题左按钮
	private LinearLayout btn2Layout; // 标题右按钮
	private TextView titleView; // 标题文本
	private ImageView backIcon; // 标题左边图标
	private TextView actionTextView;// 标题左边文字
	private ImageView btn1Icon;// 标题左按钮图标
	private ImageView btn2Icon;// 标题右按钮图标

	// 编辑模式与删除模式的底部边框
	LinearLayout editBorderLayout;
	LinearLayout deleteBorderLayout;

	private ImageView editIcon;
	private LinearLayout editLayout;

	private ImageView allPauseIcon;
	LinearLayout allPauseLayout;

	// 删除模式的全选控件
	ImageView selectAllIcon;
	private ImageView allStartIcon;
	LinearLayout allStartLayout;
	private LinearLayout cancelLayout;
	private LinearLayout deleteLayout;
	private LinearLayout selectAllLayout;

	DownloadAdapter adapter;

	DownloadVideoBean video;

	ListView listView;

	/**
	 * This is the one list the adapter shows, passed to it by reference. It has to be changed in
	 * place, because a reassigned list would not reach the adapter.
	 */
	List<DownloadVideoBean> videos = new ArrayList<DownloadVideoBean>();

	/**
	 * onStop sets this and onResume reads it to decide whether the progress poll must be queued
	 * again.
	 */
	boolean stopped = false;

	/**
	 * DownloadAdapter.getView reads this for every row: true shows the checkboxes and disables the
	 * progress buttons.
	 */
	public boolean chooseMode = false;

	boolean dataLoaded = false;

	/**
	 * Tracks the select-all toggle; only the select-all and cancel branches of onClick change it.
	 */
	private boolean allSelected = false;

	/**
	 * The handler is created with this activity at construction, and onCreate later hands the same
	 * handler to DownloadUtils.
	 */
	Handler handler = new DownloadHandler(this);

	/**
	 * The lookups need act's layout to be set first so the ids resolve; they cover the same ids
	 * that onCreate looks up.
	 */
	private void bindViews(Activity act) {
		backTitleLayout = (LinearLayout) act
				.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) act.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) act.findViewById(R.id.action_btn2_ll);
		titleView = (TextView) act.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) act.findViewById(R.id.action_back_iv);
		actionTextView = (TextView) act.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) act.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) act.findViewById(R.id.action_btn2_iv);
		refreshListView = (PullToRefreshListView) act.findViewById(R.id.ptr_lv);

		editBorderLayout = (LinearLayout) act
				.findViewById(R.id.bottom_border_edit);
		deleteBorderLayout = (LinearLayout) act
				.findViewById(R.id.bottom_border_delete);

		editIcon = (ImageView) act.findViewById(R.id.download_edit);
		editLayout = (LinearLayout) act.findViewById(R.id.download_edit_ll);
		allPauseIcon = (ImageView) act.findViewById(R.id.download_allpause);
		allPauseLayout = (LinearLayout) act
				.findViewById(R.id.download_allpause_ll);

		selectAllIcon = (ImageView) act.findViewById(R.id.select_all);
		allStartIcon = (ImageView) act.findViewById(R.id.download_allstart);
		allStartLayout = (LinearLayout) act
				.findViewById(R.id.download_allstart_ll);
		cancelLayout = (LinearLayout) act.findViewById(R.id.download_cancle_ll);
		deleteLayout = (LinearLayout) act.findViewById(R.id.download_delete_ll);
		selectAllLayout = (LinearLayout) act.findViewById(R.id.select_all_ll);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_video_downloads);
		ViewUtils.inject(this);
		/*
		 * 标题栏
		 */
		backTitleLayout = (LinearLayout) findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) findViewById(R.id.action_btn2_ll);
		titleView = (TextView) findViewById(R.id.action_title_tv);
		backIcon = (ImageView) findViewById(R.id.action_back_iv);
		actionTextView = (TextView) findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) findViewById(R.id.action_btn2_iv);
		refreshListView = (PullToRefreshListView) findViewById(R.id.ptr_lv);

		editBorderLayout = (LinearLayout) findViewById(R.id.bottom_border_edit);
		deleteBorderLayout = (LinearLayout) findViewById(R.id.bottom_border_delete);

		editIcon = (ImageView) findViewById(R.id.download_edit);
		editLayout = (LinearLayout) findViewById(R.id.download_edit_ll);
		allPauseIcon = (ImageView) findViewById(R.id.download_allpause);
		allPauseLayout = (LinearLayout) findViewById(R.id.download_allpause_ll);

		selectAllIcon = (ImageView) findViewById(R.id.select_all);
		allStartIcon = (ImageView) findViewById(R.id.download_allstart);
		allStartLayout = (LinearLayout) findViewById(R.id.download_allstart_ll);
		cancelLayout = (LinearLayout) findViewById(R.id.download_cancle_ll);
		deleteLayout = (LinearLayout) findViewById(R.id.download_delete_ll);
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_ll);

		loadingDialog = new LoadingDialogShow(this);

		// DownloadUtils gets the same handler that the messages at the end of onCreate are sent
		// to.
		downloadUtils = new DownloadUtils(handler, this);
		
		// Any exception in the setup below is printed and logged, and the activity stays open with
		// whatever was set up before the failure.
		try{
  		btn2Layout.setVisibility(View.GONE);
		titleView.setText("下载管理");
		backTitleLayout.setOnClickListener(this);
		btn1Layout.setVisibility(View.GONE);

		editLayout.setOnClickListener(this);
		allPauseLayout.setOnClickListener(this);
		allStartLayout.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);

		// videos is not null here, so setlist keeps this exact list rather than making a new empty
		// one.
		adapter = new DownloadAdapter(videos, this);
		listView = refreshListView.getRefreshableView();

		listView.setAdapter(adapter);
		// With a count of 0 the list hides itself and shows the download_empty view instead.
		listView.setEmptyView(findViewById(R.id.download_empty));
		// 设置下拉控件
		refreshListView.setOnRefreshListener(new PullRefreshListener(this));
		// 为listview设置点击事件
		listView.setOnItemClickListener(new ItemClickListener(this));
		// The status pull is queued at once and the first progress poll 200 ms later, both for
		// DownloadHandler, and then the loading dialog covers the list.
		handler.sendEmptyMessage(DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
		handler.sendEmptyMessageDelayed(DownloadUtils.MSG_DELAY_GET_PROGRESS, 200);
		loadingDialog.setMessage("加载中");
		loadingDialog.show();
		}catch(Exception e){
			e.printStackTrace();
			Log.d(logTag, "下载出点了故障");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate skips this because onCreate already queued the poll;
		// only a return from the stopped state queues it again.
		if (stopped) handler.sendEmptyMessage(DownloadUtils.MSG_DELAY_GET_PROGRESS);
		stopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}

	void setupTitleBar() {
		btn2Layout.setVisibility(View.GONE);
		titleView.setText("下载管理");
		backTitleLayout.setOnClickListener(this);
		btn1Layout.setVisibility(View.GONE);
	}

	/**
	 * Edit and pause-all get their normal drawables and are clickable only when videos has at
	 * least one item; otherwise both get the empty drawables and stop taking clicks.
	 */
	final void updateEditButtons() {
		if (videos != null && videos.size() > 0) {
			editIcon.setBackgroundResource(R.drawable.download_editor_selector);
			editLayout.setClickable(true);
			allPauseIcon
					.setBackgroundResource(R.drawable.download_allpause_selector);
			allPauseLayout.setClickable(true);
		} else {
			editIcon.setBackgroundResource(R.drawable.download_editor_empty);
			editLayout.setClickable(false);
			allPauseIcon
					.setBackgroundResource(R.drawable.download_allpause_empty);
			allPauseLayout.setClickable(false);
		}

	}

	/**
	 * Exactly one of pause-all and start-all is visible: true shows pause-all and false shows
	 * start-all.
	 */
	void setPauseStartVisible(boolean isAllPausebutton) {
		if (isAllPausebutton) {
			allPauseLayout.setVisibility(View.VISIBLE);
			allStartLayout.setVisibility(View.GONE);
		} else {
			allPauseLayout.setVisibility(View.GONE);
			allStartLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Running this wires the same listeners again and replaces the adapter with a new one over the
	 * same videos list, which also starts a fresh selection map.
	 */
	private void initList() {
		editLayout.setOnClickListener(this);
		allPauseLayout.setOnClickListener(this);
		allStartLayout.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);

		adapter = new DownloadAdapter(videos, this);
		listView = refreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.download_empty));
		// 设置下拉控件
		refreshListView.setOnRefreshListener(new PullRefreshListener(this));
		// 为listview设置点击事件
		listView.setOnItemClickListener(new ItemClickListener(this));
	}

	/**
	 * 重写保存Activity状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Binds each DownloadVideoBean in items to an item_download_video row, reading the outer
	 * activity's chooseMode and resources while binding.
	 */
	public class DownloadAdapter extends BaseAdapter {
		protected final String TAG = DownloadAdapter.class.getSimpleName();
		final DownloadActivity activity = DownloadActivity.this;

		private Context context;
		private BitmapUtils bitmapUtils;
		// 用来记录每个item是否被勾选
		private HashMap<Integer, Boolean> selectedMap;

		List<DownloadVideoBean> items;

		public DownloadAdapter(List<DownloadVideoBean> items, Context context) {
			super();
			this.context = context;
			bitmapUtils = new BitmapUtils(context);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			// The same placeholder serves while loading and on failure, so a row looks the same in
			// both cases.
			config.setLoadingDrawable(context.getResources().getDrawable(
					R.drawable.default_video_local));
			config.setLoadFailedDrawable(context.getResources().getDrawable(
					R.drawable.default_video_local));
			config.setBitmapMaxSize(new BitmapSize(0, 0));
			bitmapUtils.configDefaultDisplayConfig(config);

			setlist(items);
			this.selectedMap = new HashMap<Integer, Boolean>();
			// Puts one false entry per index of items at construction; getView takes the tick
			// state from each bean's isChoosed, not from this map.
			initSelection();
		}

		/**
		 * A null list becomes an empty one, so getCount and getView never work on null.
		 */
		public void setlist(List<DownloadVideoBean> items) {
			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<DownloadVideoBean>();
			}
			notifyDataSetChanged();
		}

		/**
		 * 初始化选择状态
		 */
		private void initSelection() {
			for (int i = 0; i < items.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row id is simply the position.
			return i;
		}

		@Override
		public View getView(final int i, View v, ViewGroup vg) {
			ViewHolder vh = null;
			// A recycled row reuses the child views stored in its ViewHolder tag, and only a new
			// row inflates the layout and looks them up.
			if (v == null) {
				vh = new ViewHolder();
				v = LayoutInflater.from(context).inflate(
						R.layout.item_download_video, null);
				vh.videoIcon = (ImageView) v.findViewById(R.id.video_iv);
				vh.sizeView = (TextView) v.findViewById(R.id.size_tv);
				vh.nameView = (TextView) v.findViewById(R.id.name_tv);
				vh.speedView = (TextView) v.findViewById(R.id.speed_tv);
				vh.stateView = (TextView) v.findViewById(R.id.state_tv);
				vh.progressBar = (RoundProgressBar) v
						.findViewById(R.id.progress_rpb);
				vh.checkBox = (CheckBox) v.findViewById(R.id.choose_cb);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			// 监听checkBox并根据原来的状态来设置新的状态
			// 绑定checkbox监听器
			vh.checkBox
					.setOnCheckedChangeListener(new CheckChangeListener(this,
							i));

			// This row's checkbox listener was attached above, before setChecked further down. Any
			// state change made while binding therefore goes to this position's
			// CheckChangeListener, not to the one left from the recycled row.
			DownloadVideoBean video = items.get(i);
			bitmapUtils.display(vh.videoIcon, video.getPic());
			vh.nameView.setText(video.getVideoname());
			vh.sizeView.setText(Utils.formatFileSize(video.getFilesize(),
					"###"));
			// The bar gets the absolute value of downloadpercent, so -40 shows as 40.
			vh.progressBar.setProgress(Math.abs(video.getDownloadpercent()));
			String state = video.getState();
			int stateColor;
			// equals is called on the literal, so a null state raises no exception; like any
			// unknown string, it falls to the last branch with the error look.
			if ("waiting".equals(state)) {
				stateColor = getResources().getColor(
						R.color.download_state_waiting);
				vh.stateView.setBackgroundResource(R.drawable.download_wait);
				vh.stateView.setText("");
			} else if ("paused".equals(state)) {
				stateColor = getResources().getColor(
						R.color.download_state_paused);
				vh.stateView.setText("");
				vh.stateView.setBackgroundResource(R.drawable.download_pause);
			} else if ("stopped".equals(state)) {
				stateColor = getResources().getColor(
						R.color.download_state_paused);
				vh.stateView.setBackgroundResource(R.drawable.download_pause);
				vh.stateView.setText("");
			} else if ("complete".equals(state)) {
				stateColor = getResources().getColor(
						R.color.download_state_complete);
				vh.stateView.setBackgroundResource(0);
				vh.stateView.setText("");
			} else if ("active".equals(state)) {
				stateColor = getResources().getColor(
						R.color.download_state_active);
				vh.stateView.setText(video.getDownloadpercent() + "%");
				vh.stateView.setBackgroundResource(0);
			} else if ("error".equals(state)) {
				vh.stateView.setText("");
				stateColor = getResources().getColor(
						R.color.download_state_error);
				vh.stateView.setBackgroundResource(R.drawable.download_faile);
			} else {
				stateColor = getResources().getColor(
						R.color.download_state_error);
				vh.stateView.setText("");
				vh.stateView.setBackgroundResource(R.drawable.download_faile);
			}
			// Every branch above assigns stateColor, so the ring always receives a color.
			vh.progressBar.setCricleProgressColor(stateColor);

			// 选择模式下显示checkBox，否则隐藏
			if (chooseMode == true) {

				// In choose mode the progress bar is disabled and not clickable, so a tap on it
				// does not reach its ProgressClickListener.
				vh.checkBox.setVisibility(View.VISIBLE);
				vh.progressBar.setClickable(false);
				vh.progressBar.setEnabled(false);
			} else {
				vh.checkBox.setVisibility(View.GONE);
				vh.progressBar.setClickable(true);
				vh.progressBar.setEnabled(true);
			}
			// 通过setChecked更新checkbox的状态
			if (video.isChoosed()) {
				vh.checkBox.setChecked(true);
			} else {
				vh.checkBox.setChecked(false);
			}

			// Speed is shown only for active rows, formatted with ###.0 and followed by /s.
			if ("active".equals(state)) {
				vh.speedView.setVisibility(View.VISIBLE);
				vh.speedView.setText(Utils.formatFileSize(video.getSpeed(),
						"###.0") + "/s");
			} else {
				// visable设为4 是不显示但保留空间
				vh.speedView.setVisibility(View.INVISIBLE);
			}
			// A new listener is made on each bind, tied to the bean now at this position, so a
			// recycled row does not act on the bean it showed before.
			vh.progressBar.setOnClickListener(new ProgressClickListener(this,
					video));
			return v;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return selectedMap;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			DownloadActivity.this.adapter.selectedMap = isSelected;
		}

	}

	/**
	 * Caches one row's child views in the row's tag so getView looks them up only when it inflates
	 * a new row.
	 */
	public class ViewHolder {
		ImageView videoIcon;
		TextView nameView;
		TextView sizeView;
		TextView speedView;
		TextView stateView;
		RoundProgressBar progressBar;
		CheckBox checkBox;
	}

	/**************************************编辑模式的处理**********************************************/

	protected boolean isAllChoosed(List<DownloadVideoBean> videos) {
		// The loop stops at the first bean not chosen; an empty list returns true because the loop
		// never runs.
		boolean isAllChoosed = true;
		for (DownloadVideoBean video2 : videos) {
			if (video2.isChoosed() == false) {
				isAllChoosed = false;
				break;
			}
		}
		return isAllChoosed;
	}

	@Override
	public void onClick(View v) {
		// Each branch matches one title-bar or bottom-bar layout id; any other id falls through
		// with no effect.
		int vId = v.getId();

		if (vId == R.id.select_all_ll) {// 选择全部
			// The direction comes from allSelected alone. Either way every bean's choosed flag is
			// set, the list is redrawn, and the flag and icon are flipped.
			if (allSelected) {// 已选全部
				for (int i = 0; i < videos.size(); i++) {
					videos.get(i).setChoosed(false);// 取消所有
				}
				adapter.notifyDataSetChanged();
				allSelected = false;
				selectAllIcon
						.setBackgroundResource(R.drawable.download_selectall_unchecked);
			} else {// 全部未选择
				selectAllIcon
						.setBackgroundResource(R.drawable.download_selectall_checked);
				for (int i = 0; i < videos.size(); i++) {
					videos.get(i).setChoosed(true);// 选中所有
				}
				adapter.notifyDataSetChanged();
				allSelected = true;
			}

		} else if (vId == R.id.action_back_title_ll) {// 返回
			finish();
		}

		else if (vId == R.id.download_edit_ll) {// 编辑
			// Choose mode starts only when there is at least one video. The bottom bars swap, and
			// notifyDataSetChanged makes getView show the checkboxes.
			if (videos != null && videos.size() > 0) {
				editBorderLayout.setVisibility(View.GONE);// 隐藏list底部边界
				deleteBorderLayout.setVisibility(View.VISIBLE);// 显示多选删除的边框
				chooseMode = true;
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}


		} else if (vId == R.id.download_allpause_ll) {// 全部暂停
			if (videos != null && videos.size() > 0) {
				// The pause request goes through DownloadUtils, and then the dialog is shown with
				// a pause message.
				downloadUtils.pushPauseAll();
				loadingDialog.setMessage("暂停中...");
				loadingDialog.show();
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}

		} else if (vId == R.id.download_allstart_ll) {// 全部开始
			if (videos != null && videos.size() > 0) {
				downloadUtils.pushUnPauseAll();
				loadingDialog.setMessage("开始中...");
				loadingDialog.show();
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}

		} else if (vId == R.id.download_delete_ll) {// 删除
			if (videos != null && videos.size() > 0) {
				// 获取已选视频列表
				List<DownloadVideoBean> chooseVideos = new ArrayList<DownloadVideoBean>();
				// Collects the chosen beans in list order; if none are chosen, a toast asks the
				// user to pick and nothing is sent.
				for (int i = 0; i < videos.size(); i++) {
					if (videos.get(i).isChoosed()) {
						chooseVideos.add(videos.get(i));
					}
				}
				if (chooseVideos.size() == 0) {
					ToastUtil.showLongToastText("请选择视频");
				} else {
					// Only the chosen beans are passed on; videos itself is not changed here.
					downloadUtils.pushRemoveVideos(chooseVideos);
					// 弹出加载框
					loadingDialog.setMessage("删除中...");
					loadingDialog.show();
				}
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}
		}

		else if (vId == R.id.download_cancle_ll) {// 取消

			// Leaving choose mode undoes the edit branch. The bars swap back, every choice and the
			// select-all state are cleared, and the rows redraw without checkboxes.
			editBorderLayout.setVisibility(View.VISIBLE);// 显示list底部边界
			deleteBorderLayout.setVisibility(View.GONE);// 隐藏多选删除的边框
			chooseMode = false;

			selectAllIcon
					.setBackgroundResource(R.drawable.download_selectall_unchecked);
			allSelected = false;
			for (int i = 0; i < videos.size(); i++) {
				videos.get(i).setChoosed(false);// 取消所有
			}

			adapter.notifyDataSetChanged();

			// This runs after the redraw so that the edit and pause-all buttons match whether
			// videos is now empty.
			updateEditButtons();
		}

	}

}

/*
 * Shows the user's followed plays in a pull-to-refresh list fetched from the device at
 * Constants.curDeviceAddress. It also offers two entry points: online videos, which first obtain a
 * token, and download management. onActivityCreated looks up the views, calls
 * MyDataCenter.initApp, configures image loading and the loading dialog, and attaches the list
 * listeners. onResume then reloads the list every time the fragment returns. Separate listener
 * classes handle clicks, long-press deletion, refresh and tokens, and FollowHandler applies load
 * and delete results. They all work through this fragment's package-private fields, and
 * PlayAdapter reads the shared plays list directly.
 */
package com.bratenor.zhuiju.activity.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.download.DownloadActivity;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.UmengUtil;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshListView;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ucd")
public class FollowFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Also used as the log tag by FollowHandler and the listener classes.
	 */
	static final String TAG = FollowFragment.class.getSimpleName();
	/**
	 * The messages FollowHandler handles.
	 */
	static final int MSG_LOAD_OK = 0;
	static final int MSG_LOAD_FAIL = 1;
	static final int MSG_DELETE_OK = 2;
	static final int MSG_DELETE_FAIL = 3;

	private LinearLayout titleLayout;
	private LinearLayout btn1Layout;
	private LinearLayout btn2Layout;
	private TextView titleText;
	private ImageView backIcon;
	private TextView actionText;
	private ImageView btn1Icon;// 在线视频
	private ImageView btn2Icon;// 下载管理

	/**
	 * Package-private so FollowHandler and the listeners can read and update it directly.
	 */
	PullToRefreshListView playsListView;
	RelativeLayout emptyLayout;
	private TextView emptyText;

	/**
	 * PlayAdapter reads this field on every call, so FollowHandler can replace the whole list and
	 * then notify the adapter.
	 */
	List<PlayBean> plays = new ArrayList<PlayBean>();
	PlayAdapter playAdapter;
	ListView listView;

	private BitmapUtils bitmapUtils;

	/**
	 * Null until onActivityCreated, so no listener or handler path that uses it may run earlier.
	 */
	LoadingDialogShow loadingDialog = null;
	/**
	 * When true, a successful load selects the last row instead of the first; RefreshListener
	 * resets it to false.
	 */
	boolean scrollToBottom = false;
	private static final String PLAY_LIST_PATH = "/index.php/video/video/play_list";
	private static final String PLAY_REMOVE_PATH = "/index.php/video/video/play_remove";
	/**
	 * Created when the fragment is constructed and keeps a reference to it.
	 */
	Handler handler = new FollowHandler(this);

	/**
	 * Must run after the layout is inflated, since every lookup goes through the given root view.
	 */
	private void bindViews(View view) {
		titleLayout = (LinearLayout) view
				.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) view.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) view.findViewById(R.id.action_btn2_ll);
		titleText = (TextView) view.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) view.findViewById(R.id.action_back_iv);
		actionText = (TextView) view.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) view.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) view.findViewById(R.id.action_btn2_iv);
		playsListView = (PullToRefreshListView) view
				.findViewById(R.id.plays_ptrlistview);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_ll);
		emptyText = (TextView) view.findViewById(R.id.empty_tv);
	}

	/**
	 * Sends both action buttons and the action text to this fragment's onClick.
	 */
	private void initActionBar() {
		backIcon.setVisibility(View.GONE);
		titleText.setText("追剧");
		btn1Icon.setImageResource(R.drawable.add_video);
		btn2Icon.setImageResource(R.drawable.add_down);
		btn1Layout.setOnClickListener(this);
		btn2Layout.setOnClickListener(this);
		actionText.setOnClickListener(this);
	}

	/**
	 * Null until the views have been looked up.
	 */
	public View getHeadView() {
		return emptyLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes of the layout root are not applied against
		// container.
		View view = inflater.inflate(R.layout.fragment_video_follow, null);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs xUtils annotation injection on the view; the fields below are then assigned by
		// explicit lookups.
		ViewUtils.inject(this, getView());
		View view = getView();

		titleLayout = (LinearLayout) view.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) view.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) view.findViewById(R.id.action_btn2_ll);
		titleText = (TextView) view.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) view.findViewById(R.id.action_back_iv);
		actionText = (TextView) view.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) view.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) view.findViewById(R.id.action_btn2_iv);
		playsListView = (PullToRefreshListView) view
				.findViewById(R.id.plays_ptrlistview);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_ll);
		emptyText = (TextView) view.findViewById(R.id.empty_tv);

		// Must run before onResume's pullPlays, so that the device address is set when the first
		// request URL is built.
		MyDataCenter.getInstance().initApp(this.getActivity());

		bitmapUtils = new BitmapUtils(getActivity());
		BitmapDisplayConfig config = new BitmapDisplayConfig();

		config.setBitmapMaxSize(new BitmapSize(0, 0));
		// The same placeholder is used while an image loads and when loading fails.
		config.setLoadingDrawable(getActivity().getResources().getDrawable(
				R.drawable.default_play_follow));
		config.setLoadFailedDrawable(getActivity().getResources().getDrawable(
				R.drawable.default_play_follow));
		bitmapUtils.configDefaultDisplayConfig(config);
		// Created here, before any listener that shows or dismisses it can fire.
		loadingDialog = new LoadingDialogShow(getActivity());

		backIcon.setVisibility(View.GONE);
		titleText.setText("追剧");
		btn1Icon.setImageResource(R.drawable.add_video);
		btn2Icon.setImageResource(R.drawable.add_down);
		btn1Layout.setOnClickListener(this);
		btn2Layout.setOnClickListener(this);
		actionText.setOnClickListener(this);

		// The inner ListView carries the adapter, the selector and the click listeners; the outer
		// view handles pulling.
		listView = playsListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		// Must come after bitmapUtils exists, because the scroll listener pauses and resumes that
		// instance.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				true, true));
		// 设置滚动时进行图片加载暂停,快速滚动时停止加载,手指抬起时对显示的图片进行加载.
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View noMoreImg = layoutInflater.inflate(
				R.layout.list_footer, null, false);
		noMoreImg.setAlpha(0.0F);
		emptyText.setOnClickListener(this);
		// Reads this fragment's plays field, which is empty until the first load succeeds.
		playAdapter = new PlayAdapter(getActivity());
		listView.setAdapter(playAdapter);

		// A pull reloads the list; reaching the last row only shows a toast.
		playsListView.setOnRefreshListener(new RefreshListener(this));
		playsListView.setOnLastItemVisibleListener(new LastItemListener(this));

		// Needs listView to be set, which happens a few lines above.
		addClickListener();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Reloads on every resume, e.g. after coming back from a play's details or from downloads.
		pullPlays(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Same list setup as in onActivityCreated; bitmapUtils must already exist when this runs.
	 */
	private void initListView() {
		listView = playsListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				true, true));
		// 设置滚动时进行图片加载暂停,快速滚动时停止加载,手指抬起时对显示的图片进行加载.
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View noMoreImg = layoutInflater.inflate(
				R.layout.list_footer, null, false);
		noMoreImg.setAlpha(0.0F);

		emptyText.setOnClickListener(this);
		playAdapter = new PlayAdapter(getActivity());
		listView.setAdapter(playAdapter);

		playsListView.setOnRefreshListener(new RefreshListener(this));
		playsListView.setOnLastItemVisibleListener(new LastItemListener(this));

		addClickListener();
	}

	/**
	 * Requires listView to be non-null.
	 */
	public void addClickListener() {
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The empty-list text falls through to the first button, so both request a token and then
		// open online videos; OnlineTokenListener dismisses the dialog.
		case R.id.empty_tv:
		case R.id.action_btn1_ll:
			UmengUtil.e_goline_0(getActivity());
			loadingDialog.setMessage("请稍等");
			loadingDialog.show();
			new TokenUtils(getActivity(), new OnlineTokenListener(this)).getToken();
			break;

		case R.id.action_btn2_ll:
			UmengUtil.e_godownload_0(getActivity());
			// Download management opens straight away, without a token request.
			Intent intent = new Intent(getActivity(),
					DownloadActivity.class);
			ActivityUtil.startActivity(getActivity(), intent);
			break;
		case R.id.action_text_tv:
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a GET to the device's play_list path with DLNA auth parameters and hands the response
	 * to PlayListCallback.
	 */
	public void pullPlays(boolean forward) {
		Log.d(TAG, "pullPlays");
		HttpUtils http = new HttpUtils();
		// Times out after 10 seconds; a cached response expires after 3 seconds.
		http.configTimeout(10 * 1000);
		http.configCurrentHttpCacheExpiry(3 * 1000);
		// sHttpCache is static, so this clears cached responses for every HttpUtils, which forces
		// a fresh fetch of the list.
		HttpUtils.sHttpCache.clear(); // 清理缓存
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		Log.d(TAG, "pullPlays url:" + Constants.curDeviceAddress
				+ PLAY_LIST_PATH + "?" + params.getQueryStringParams().toString());
		http.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress
				+ PLAY_LIST_PATH, params, new PlayListCallback(this));
	}

	/**
	 * Sends the same request that DeleteConfirmListener sends, using this fragment's path
	 * constant.
	 */
	private void deletePlay(PlayBean bean) {
		loadingDialog.setMessage("删除中");
		loadingDialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("playid", String.valueOf(bean.getPlayid()));
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		http.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress
				+ PLAY_REMOVE_PATH, params, new SubscribeCallback(this, bean));
	}

	/**
	 * Because it is an inner class, it always sees the current plays field, including a list
	 * FollowHandler has just swapped in.
	 */
	final class PlayAdapter extends BaseAdapter {
		private Context context;

		public PlayAdapter(Context context) {
			this.context = context;
		}

		@Override
		public final int getCount() {
			return plays.size();
		}

		@Override
		public final Object getItem(int position) {
			return plays.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The id is the row index, so it changes when earlier plays are removed.
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when the list provides one, and inflates a new one only
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_subscribe_plays, null);
			}
			ImageView picIv = ViewHolder.get(convertView,
					R.id.play_pic_iv);
			TextView titleTv = ViewHolder.get(convertView,
					R.id.play_name_tv);
			TextView updateCountTv = ViewHolder.get(convertView,
					R.id.play_updatecount_tv);
			ImageView newIv = ViewHolder.get(
					convertView, R.id.play_new_iv);
			PlayBean play = plays.get(position);
			String pic = play.getPic();
			// Shows default_play_follow while the picture loads or if it fails.
			bitmapUtils.display(picIv, pic);
			titleTv.setText(play.getName());
			updateCountTv.setText(play.getUpdateDescription());
			// Visibility is set in both branches, because a recycled row would otherwise keep the
			// previous play's marker.
			if (play.isNewed()) {
				newIv.setVisibility(View.VISIBLE);
			} else {
				newIv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}

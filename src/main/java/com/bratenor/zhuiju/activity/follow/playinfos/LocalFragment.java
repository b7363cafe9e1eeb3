/*
 * Lists the local videos of one play in a pull-to-refresh list and lets the user pick videos and
 * remove them. newInstance stores the play and callback. onActivityCreated binds the views, sets
 * up thumbnails, the footer, the adapter and the click listeners. onResume redraws the list and
 * then calls reload, which shows the refresh indicator and passes the handler and play to
 * LocalVideoUtils.pullVideos. The package-level listener classes can reach the shared fields
 * chooseMode, videos, allSelected and adapter, and sortVideos, fillProgress, isAllChoosed and
 * removeVideos are package-visible helpers.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.activity.follow.bean.db.PlayRecordBean;
import com.bratenor.zhuiju.activity.follow.bean.db.RecordDbUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshListView;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地视频
 */
public class LocalFragment extends BaseFragment {
	public static final int MSG_REMOVE_VIDEOS_FAIL = 1;
	public static final int MSG_REMOVE_VIDEOS_SUCC = 0;
	static final String TAG = LocalFragment.class.getSimpleName();
	PullToRefreshListView listView;
	LinearLayout controlLayout;
	LinearLayout editorLayout;
	LinearLayout deleteLayout;
	LinearLayout cancelLayout;
	ImageView selectAllView;
	LinearLayout selectAllLayout;

	ListView videoListView;
	LocalVideoAdapter adapter;
	/**
	 * Must be non-null once rows are drawn: getView, fillProgress and removeVideos all read its
	 * playid.
	 */
	PlayBean play;
	private BitmapUtils bitmapUtils;
	RecordDbUtil recordDbUtil;
	PlayInfosActivity.LocalCallBackInter callBack;
	/**
	 * Footer row whose local_empty_iv image is wired to SwitchOnlineClickListener in addFootView.
	 */
	View footView;
	/**
	 * 本地视频页面模式：true，则可删除视频，false 则直接播放
	 */
	public boolean chooseMode = false;
	/**
	 * 需要显示的本地视频
	 */
	List<VideoBean> videos = new ArrayList<VideoBean>();
	boolean allSelected = false;

	/** 本地剧集异步任务处理 */
	Handler handler = new LocalVideoHandler(this);

	private void initView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		controlLayout = (LinearLayout) view.findViewById(R.id.control_ll);
		editorLayout = (LinearLayout) view.findViewById(R.id.local_editor);
		deleteLayout = (LinearLayout) view.findViewById(R.id.local_delete);
		cancelLayout = (LinearLayout) view.findViewById(R.id.local_cancle);
		selectAllView = (ImageView) view.findViewById(R.id.select_all);
		selectAllLayout = (LinearLayout) view.findViewById(R.id.select_all_ll);
	}

	public static Fragment newInstance(PlayBean play, PlayInfosActivity.LocalCallBackInter callBack) {
		LocalFragment f = new LocalFragment();
		f.callBack = callBack;
		f.play = play;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_videos, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtils.inject(this, getView());

		View view = getView();
		// These fields are looked up by id here whatever the inject call above did, so the later
		// steps depend on these lookups.
		listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		controlLayout = (LinearLayout) view.findViewById(R.id.control_ll);
		editorLayout = (LinearLayout) view.findViewById(R.id.local_editor);
		deleteLayout = (LinearLayout) view.findViewById(R.id.local_delete);
		cancelLayout = (LinearLayout) view.findViewById(R.id.local_cancle);
		selectAllView = (ImageView) view.findViewById(R.id.select_all);
		selectAllLayout = (LinearLayout) view.findViewById(R.id.select_all_ll);

		recordDbUtil = new RecordDbUtil(getActivity());
		bitmapUtils = new BitmapUtils(getActivity());
		// One default config serves every thumbnail, with the same local-video drawable shown
		// while loading and on failure.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapMaxSize(new BitmapSize(0, 0));
		config.setLoadingDrawable(getActivity().getResources().getDrawable(R.drawable.default_video_local));
		config.setLoadFailedDrawable(getActivity().getResources().getDrawable(R.drawable.default_video_local));
		bitmapUtils.configDefaultDisplayConfig(config);

		listView.setOnRefreshListener(new LocalRefreshListener(this));
		videoListView = listView.getRefreshableView();
		// The footer is added before setAdapter; older ListView versions reject addFooterView once
		// an adapter is set.
		addFootView(videoListView);
		// The adapter wraps the same list object as the videos field, so edits to that field
		// followed by notifyDataSetChanged appear on screen.
		adapter = new LocalVideoAdapter(videos, getActivity());
		videoListView.setAdapter(adapter);

		bindListeners();
	}



	@Override
	public void onResume() {
		super.onResume();

		// Redrawing first matters because getView looks up the last-played video on every call, so
		// a change made while away recolours its row at once.
		if (adapter != null) adapter.notifyDataSetChanged();
		try {
			reload();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLongToastText("获取本地视频失败，请重试");
			Log.d(TAG, "What happen?");
		}
	}

	void sortVideos(List<VideoBean> videos) {
		try {
			// Sorts in place; a failure is logged and not thrown, so the caller carries on with
			// the list as it stands.
			Collections.sort(videos, new VideoSeqComparator(this));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LocalFragment.TAG, "本地视频排序失败");
		}
	}

	/**
	 * For each video the first record with the same videoid sets its progress; e.g. with records
	 * for ids 7 and 9, the video with id 9 takes record 9's progress. Videos without a record keep
	 * their old progress, a null or empty list skips the database read, and an exception stops
	 * filling partway.
	 */
	void fillProgress(List<VideoBean> videos) {
		try {
			if (videos != null && videos.size() > 0) {
				List<PlayRecordBean> records = recordDbUtil.findAllPlayRecodeBean(play.getPlayid());
				for (VideoBean video : videos) {
					long vid = video.getVideoid();
					for (int i = 0; i < records.size(); i++) {
						if (vid == records.get(i).getVideoid()) {
							video.setProgress(records.get(i).getProgress());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LocalFragment.TAG, "获取播放记录失败");
		}
	}

	/**
	 * videoListView and the layout fields must be set before this runs, as onActivityCreated does.
	 */
	private void bindListeners() {
		videoListView.setOnItemClickListener(new LocalItemClickListener(this));
		selectAllLayout.setOnClickListener(new SelectAllClickListener(this));
		deleteLayout.setOnClickListener(new DeleteClickListener(this));
		cancelLayout.setOnClickListener(new CancelChooseClickListener(this));
		editorLayout.setOnClickListener(new LocalEditClickListener(this));
	}

	/**
	 * An empty list counts as all chosen and returns true.
	 */
	protected boolean isAllChoosed(List<VideoBean> videos) {
		for (VideoBean video : videos) {
			if (!video.isChecked()) return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void initList() {
		listView.setOnRefreshListener(new LocalRefreshListener(this));
		videoListView = listView.getRefreshableView();
		addFootView(videoListView);
		adapter = new LocalVideoAdapter(videos, getActivity());
		videoListView.setAdapter(adapter);

		bindListeners();
	}

	/**
	 * Needs listView from onActivityCreated; onResume runs after that, so its call is covered.
	 */
	final void reload() {
			listView.setRefreshing(true);
			LocalVideoUtils.pullVideos(handler, play);
	}

	private void addFootView(ListView listView) {
		footView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_local_video_foot, null, false);
		footView.findViewById(R.id.local_empty_iv).setOnClickListener(new SwitchOnlineClickListener(this));
		listView.addFooterView(footView);
	}

	/**
	 * The ids keep chooseVideos' order and are sent as the list's toString form; ids 3 and 5 go
	 * out as videoids=[3, 5], and an empty choice sends []. The request goes to the current device
	 * address with DLAN auth parameters, and RemoveVideosCallBack receives the chosen list.
	 */
	void removeVideos(PlayBean bean, List<VideoBean> chooseVideos) {
		List<Long> videoIds = new ArrayList<Long>();
		for (int i = 0; i < chooseVideos.size(); i++) {
			videoIds.add(chooseVideos.get(i).getVideoid());
		}
		String ids = videoIds.toString();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("playid", String.valueOf(bean.getPlayid()));
		params.addQueryStringParameter("videoids", ids);
        DLANUtil.addDLANAuth(MyDataCenter.getApplication(),params);
		http.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + "/index.php/video/video/video_remove", params, new RemoveVideosCallBack(this, chooseVideos));
	}


	/**
	 * 本地剧集的适配器
	 */
	final class LocalVideoAdapter extends BaseAdapter {

		private Context context;
		private List<VideoBean> videos;

		/**
		 * A null argument becomes a new empty list so getCount never hits null. After this call
		 * the adapter no longer shares the fragment's videos list unless that same list is passed
		 * in.
		 */
		public final void setVideos(List<VideoBean> videos) {
			if (videos != null)
				this.videos = videos;
			else
				this.videos = new ArrayList<VideoBean>();
			notifyDataSetChanged();
		}

		public LocalVideoAdapter(List<VideoBean> videos, Context context) {
			this.context = context;
			this.videos = videos;
		}

		@Override
		public final int getCount() {
			return videos.size();
		}

		@Override
		public final Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Row ids are positions, not video ids.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Progress above 95 uses the watched colours, so 96 is drawn as watched and 95 is not;
			// the last-played video then overrides only the font colour. The last-played id is
			// read per row, keyed by the playid as a string.
			VideoBean video = videos.get(position);
			long lastPlayVideo = Utils.getLocalPlayedVideo(getActivity(), play.getPlayid() + "");
			int backGroundColor;
			int fontColor;
			if (video.getProgress() > 95) {
				backGroundColor = getResources().getColor(R.color.localvideo_bg_over);
				fontColor = getResources().getColor(R.color.localvideo_text_over);
			} else {
				backGroundColor = getResources().getColor(R.color.localvideo_bg_no_over);
				fontColor = getResources().getColor(R.color.localvideo_text_no_over);
			}
			if (video.getVideoid() == lastPlayVideo) fontColor = getResources().getColor(R.color.localvideo_text_lasttime);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_local_video, null);
			}
			RelativeLayout ll = ViewHolder.get(convertView, R.id.localvideo_item_rl);
			ImageView photoView = ViewHolder.get(convertView, R.id.video_iv);
			ImageView newIcon = ViewHolder.get(convertView, R.id.new_iv);
			TextView nameView = ViewHolder.get(convertView, R.id.name_tv);
			TextView sizeView = ViewHolder.get(convertView, R.id.size_tv);
			TextView durationView = ViewHolder.get(convertView, R.id.duration_tv);
			ImageView checkView = ViewHolder.get(convertView, R.id.choose_cb);

			bitmapUtils.display(photoView, video.getPic());
			nameView.setText("第" + video.getVideoseq() + "集");
			sizeView.setText(Utils.formatFileSize(video.getSize(), "###"));
			// Duration is split by 60 with no hours field, so 3725 shows as 62:05.
			long duration = video.getDuration();
			// A duration of 125 shows as 2:05.
			durationView.setText(String.format("%d:%02d", duration / 60L, duration % 60L));

			// The checkbox shows only in choose mode, but its checked drawable is set in either
			// mode, so earlier checks reappear when the mode is entered again.
			if (chooseMode) {
				checkView.setVisibility(View.VISIBLE);
			} else {
				checkView.setVisibility(View.GONE);
			}
			if (video.isChecked()) {
				checkView.setBackgroundResource(R.drawable.download_delete_selected);
			} else {
				checkView.setBackgroundResource(R.drawable.download_delete_unselected);
			}
			// The new marker stays until the video is marked watched.
			if (video.isWatched()) {
				newIcon.setVisibility(View.GONE);
			} else {
				newIcon.setVisibility(View.VISIBLE);
			}
			ll.setBackgroundColor(backGroundColor);
			nameView.setTextColor(fontColor);
			sizeView.setTextColor(fontColor);
			durationView.setTextColor(fontColor);

			return convertView;
		}
	}
}

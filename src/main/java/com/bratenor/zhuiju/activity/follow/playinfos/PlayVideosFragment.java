package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.OnlineVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A play's online episodes (catalogue 100003), marked when the box already has them. Tapping an
 * episode plays its first split; the download button chooses episodes and asks the catalogue to
 * have the box download them (100004).
 */
public class PlayVideosFragment extends BaseFragment implements View.OnClickListener {
	static final String TAG = PlayVideosFragment.class.getSimpleName();
	private static final String CATALOGUE_URL = "http://203.0.113.10:8080//vfs/servlet/AppReqServlet";
	private static final String DOWNLOADED_IDS_PATH = "/index.php/video/video/downloaded_videoids";

	PlayBean playBean;
	List<OnlineVideoBean> onlineVideos = new ArrayList<OnlineVideoBean>();
	List<Long> downloadedIds = new ArrayList<Long>();
	/** Loads made after a token error; OnlineVideoListCallBack retries only while it is 0. */
	int tokenRetryCount = -1;
	LoadingDialogShow loadingDialog;
	BaseAdapter adapter;
	View downloadButton;
	boolean chooseMode = false;
	Handler handler = new PlayVideosHandler(this);

	public static Fragment newInstance(PlayBean play) {
		PlayVideosFragment fragment = new PlayVideosFragment();
		fragment.playBean = play;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_episodes, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		ListView listView = (ListView) view.findViewById(R.id.episodes_lv);
		listView.setEmptyView(view.findViewById(R.id.episodes_empty_tv));
		adapter = new VideosAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PlayVideosItemListener(this));
		downloadButton = view.findViewById(R.id.episodes_download_tv);
		downloadButton.setOnClickListener(this);
		loadingDialog = new LoadingDialogShow(getActivity());
		((PlayInfosActivity) getActivity()).setOnnlineCallBackInter(new OnlineCallBackImpl(this));
		loadOnlineVideos();
	}

	void loadOnlineVideos() {
		tokenRetryCount++;
		JSONObject json = new JSONObject();
		try {
			json.put("opcode", OptCode.PLAY_LIST);
			json.put("token", MyDataCenter.token);
			json.put("playlistid", playBean.getPlayid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(json, new OnlineVideoListCallBack(this));
	}

	static void send(JSONObject json, com.lidroid.xutils.http.callback.RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", json.toString());
		new HttpUtils().send(HttpRequest.HttpMethod.GET, Constants.catalogueUrl(CATALOGUE_URL), params, callBack);
	}

	/** Asks the box which of this play's videos it holds or is downloading. */
	void pullDownloadedVideos(Handler handler, PlayBean play) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("playid", String.valueOf(play.getPlayid()));
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		http.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + DOWNLOADED_IDS_PATH,
				params, new DownloadedIdsCallBack(this, handler));
	}

	static void updateDownloadedState(PlayVideosFragment fragment) {
		for (OnlineVideoBean video : fragment.onlineVideos) {
			video.setDownloaded(fragment.downloadedIds.contains(video.getVideoid()));
		}
		Collections.sort(fragment.onlineVideos, new OnlineVideoSeqComparator(fragment));
		fragment.adapter.notifyDataSetChanged();
	}

	/** First tap: choose episodes; second tap: download the chosen ones. */
	@Override
	public void onClick(View v) {
		if (!chooseMode) {
			setChooseMode(true);
			return;
		}
		List<OnlineVideoBean> chosen = new ArrayList<OnlineVideoBean>();
		JSONArray ids = new JSONArray();
		for (OnlineVideoBean video : onlineVideos) {
			if (video.isChoosed()) {
				chosen.add(video);
				ids.put(video.getVideoid());
			}
		}
		setChooseMode(false);
		if (chosen.isEmpty()) {
			ToastUtil.showToastText("请选择要下载的剧集");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("opcode", OptCode.DOWNLOAD);
			json.put("token", MyDataCenter.token);
			json.put("playlistid", playBean.getPlayid());
			json.put("videoids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingDialog.setMessage("添加下载中");
		loadingDialog.show();
		send(json, new DownloadTaskCallBack(this, chosen));
	}

	private void setChooseMode(boolean on) {
		chooseMode = on;
		((TextView) downloadButton).setText(on ? "下载所选" : "下载");
		if (!on) {
			for (OnlineVideoBean video : onlineVideos) {
				if (!video.isDownloaded()) video.setChoosed(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Plays the tapped episode, or in choose mode ticks it. */
	static final class PlayVideosItemListener implements AdapterView.OnItemClickListener {
		final PlayVideosFragment fragment;

		PlayVideosItemListener(PlayVideosFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OnlineVideoBean video = (OnlineVideoBean) parent.getAdapter().getItem(position);
			if (fragment.chooseMode) {
				if (!video.isDownloaded()) video.setChoosed(!video.isChoosed());
				fragment.adapter.notifyDataSetChanged();
				return;
			}
			Log.d(TAG, "play " + video);
			fragment.loadingDialog.setMessage("获取播放地址");
			fragment.loadingDialog.show();
			JSONObject json = new JSONObject();
			try {
				json.put("opcode", OptCode.PLAY_LIST);
				json.put("token", MyDataCenter.token);
				json.put("playlistid", fragment.playBean.getPlayid());
				json.put("videoid", video.getVideoid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			send(json, new VideoDetailCallBack(this, video));
		}
	}

	final class VideosAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return onlineVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return onlineVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_online_video, null);
			}
			OnlineVideoBean video = onlineVideos.get(position);
			TextView name = ViewHolder.get(convertView, R.id.name_tv);
			TextView state = ViewHolder.get(convertView, R.id.state_tv);
			CheckBox choose = ViewHolder.get(convertView, R.id.choose_cb);
			name.setText("第" + video.getVideoseq() + "集 " + video.getName());
			name.setTextColor(getResources().getColor(video.isLastPlayed()
					? R.color.localvideo_text_lasttime : R.color.localvideo_text_no_over));
			state.setText(video.isDownloaded() ? "已下载" : "");
			choose.setVisibility(chooseMode && !video.isDownloaded() ? View.VISIBLE : View.GONE);
			choose.setChecked(video.isChoosed());
			return convertView;
		}
	}
}

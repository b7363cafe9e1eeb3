/*
 * Shows one category of plays as a paged pull-to-refresh list and keeps at most two pages of items
 * in memory. pullPlays works out which page to ask for from pageNum and the pull direction, then
 * sends a JSON request over HTTP with PlaysCallBack as the reply handler. PlaysHandler runs on the
 * thread that created the fragment, merges an arrived page into plays, moves pageNum and refreshes
 * the adapter. onActivityCreated must run setupListView before the first pullPlays, because the
 * handler uses the adapter, contentListView and refreshListView.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.customview.refreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PageFragmentNew extends BaseFragment
{
	protected static final String TAG = PageFragmentNew.class.getSimpleName();
	PullToRefreshListView refreshListView;
	LinearLayout emptyView;
	ListView contentListView;
	PlayAdapter adapter;
	/**
	 * Set by getInstance and restored from the arguments in onCreate. It is sent with every page
	 * request and appended to log tags so the logs of the six tabs can be told apart.
	 */
	int category;// 剧集分类
	/** page num&size */
	int pageNum = 0, pageSize = 20;
	/** 是否上拉, false:下拉 true:上拉 */
	boolean pullUp = true;
	/** 当前listview数据集合 */
	List<PlayBean> plays = new CopyOnWriteArrayList<PlayBean>();
	int tokenRetryCount = 0;
	/**
	 * Message codes for PlaysHandler. STATE_NONE (0) is also the code for a page that carries its
	 * list in obj. STATE_LATEST reports a pull down that is already at page 1, and STATE_ERROR
	 * reports a failed refresh.
	 */
	static final int STATE_NONE = 0, STATE_ERROR = -1, STATE_LATEST = 1;
	/**
	 * onActivityResult matches this code to copy the subscribe state back from the details screen.
	 */
	protected static final int REQUEST_CODE_GO_PLAYINFOS = 100;
	private BitmapUtils imageLoader;
	/**
	 * onActivityResult changes this object's subscribe flag in place and then refreshes the
	 * adapter.
	 */
	PlayBean selectedPlay;
	/**
	 * Created as the fragment is constructed, so it is bound to the looper of the constructing
	 * thread; list changes from loaded pages are made through it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new PlaysHandler(this);
	
	private void bindViews(View view)
	{

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.online_ptrlv);
		emptyView = (LinearLayout) view.findViewById(R.id.empty_drama);
	}

	/**
	 * create a instance of PageFragment
	 * 
	 * @param context
	 * @param category category id
	 * @return
	 */
	public static Fragment getInstance(Context context, int category)
	{
		PageFragmentNew fragment = new PageFragmentNew();
		fragment.category = category;
		Bundle args = new Bundle();
		args.putInt("category", category);
		fragment.setArguments(args);
		Log.d(TAG + category, "getInstance:" + category);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fragment the system recreates gets its category back from the arguments.
		category = getArguments() != null ? getArguments().getInt("category") : category;
		Log.d(TAG + category, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d(TAG + category, "onCreateView");
		// Inflated with a null parent, so layout parameters on the layout's root are not resolved
		// against the container.
		return inflater.inflate(R.layout.fragment_video_online_page, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG + category, "onActivityCreated");
		// Views are bound here rather than in onCreateView, because getView() returns the inflated
		// layout only after onCreateView has returned.
		ViewUtils.inject(this, getView());
		bindViews(getView());
		imageLoader = new BitmapUtils(getActivity());
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapMaxSize(new BitmapSize(0, 0));
		config.setLoadingDrawable(getActivity().getResources().getDrawable(
				R.drawable.default_play_online));
		config.setLoadFailedDrawable(getActivity().getResources().getDrawable(
				R.drawable.default_play_online));
		imageLoader.configDefaultDisplayConfig(config);//设置默认配置
		// The order matters: the adapter and listeners must exist before the first page arrives in
		// PlaysHandler.
		setupListView();
		pullPlays(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG + category, "onResume");
	}

	private void setupListView()
	{
		contentListView = refreshListView.getAdapterView();
		// 滚动/快速滑动时暂停加载图片
		contentListView.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));
		// Shows the refresh indicator while the first page requested from onActivityCreated is
		// loading.
		refreshListView.setRefreshing(true);
		refreshListView.setOnRefreshListener(new RefreshListener(this));
		// The adapter reads the same plays object, so changes PlaysHandler makes appear after
		// notifyDataSetChanged without passing the list again.
		adapter = new PlayAdapter(plays, getActivity());
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(new PlayItemClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the list unchanged.
		if (Activity.RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
			case REQUEST_CODE_GO_PLAYINFOS: // back from PlayInfos
				PlayBean playBean = (PlayBean) data.getSerializableExtra("play");
				//update subscribe state of the play
				if (playBean!=null && selectedPlay!=null && playBean.isIssubscibe()!=selectedPlay.isIssubscibe())
				{
					selectedPlay.setIssubscibe(playBean.isIssubscibe());
					adapter.notifyDataSetChanged();
					Log.d(TAG + category, "updatePlaySubscribeState:" + selectedPlay.toString());
				}				
				Log.d(TAG + category, "onActivityResult:100");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies the subscribe flag from a returned play onto selectedPlay. It redraws only when both
	 * plays are present and their flags differ, so a null or unchanged result does nothing.
	 */
	private void updateSubscribeState(PlayBean playBean)
	{
		if(playBean!=null && selectedPlay!=null && playBean.isIssubscibe()!=selectedPlay.isIssubscibe())
		{
			selectedPlay.setIssubscibe(playBean.isIssubscibe());
			adapter.notifyDataSetChanged();
			Log.d(TAG + category, "updatePlaySubscribeState:" + selectedPlay.toString());
		}		
	}
	
	// 下拉/上拉刷新
	public void pullPlays(boolean up)
	{
		String dir = up ? "up" : "down";
		Log.d(TAG + category, dir + ",cur pageNum" + pageNum);
		// Stored so that PlaysHandler knows whether to append the arriving page at the end or
		// insert it at the front.
		pullUp = up;
		// pageNum is the last page shown and the list holds up to two pages; PlaysHandler moves
		// pageNum once a page has arrived.
		int requestPage = pageNum + 1;
		if (!up)
		{
			// With pageSize 20, after three pulls up pageNum is 3 and the list holds pages 2 and 3
			// (40 items), so a pull down asks for page 3 - 2 = 1. With only page 1 shown (20
			// items, pageNum 1), it would ask for page 0 and stops below.
			requestPage = pageNum - (plays.size() > pageSize ? 2 : 1);
			// Pages start at 1, so no request is sent; the STATE_LATEST message also lets the
			// handler report it.
			if (requestPage <= 0)
			{
				ToastUtil.showLongToastText("已经是最新");
				Message msg = new Message();
				msg.what = STATE_LATEST;
				handler.sendMessage(msg);
				return;

			}
		}
		Log.d(TAG + category, dir + ",request page" + requestPage);
		JSONObject json = new JSONObject();

		try
		{
			json.put("opcode", OptCode.PLAY_CLASSIFY);
			json.put("token", MyDataCenter.token);
			json.put("category", category);// 分类
			json.put("pagecount", pageSize);
			json.put("pagenum", requestPage);
		} catch (JSONException e)
		{
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e.printStackTrace();
		}

		// This is also reached after a JSONException, so the request can go out with only the
		// fields put before the exception.
		String str = json.toString();
		Log.i(
				TAG + category,
				"视频分类Url:http://203.0.113.26:8080//vfs/servlet/AppReqServlet");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The whole request is one JSON string in the data query parameter of a GET.
		params.addQueryStringParameter("data", str);
		// The reply is handled by PlaysCallBack, which receives this fragment.
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.catalogueUrl("http://203.0.113.26:8080//vfs/servlet/AppReqServlet"), params,
				new PlaysCallBack(this));
	}
	
	//追剧
	protected void pullSubscribe(PlayBean play)
	{
		// flag 2 removes a play the user already follows and flag 1 adds one, so the request
		// toggles the current state; this method does not change the play's own flag.
		int flag = play.isIssubscibe() ? 2 : 1;
		JSONObject json = new JSONObject();
		try
		{
			json.put("opcode", OptCode.SUBSCRIBE);
			json.put("token", MyDataCenter.token);
			json.put("playlistid",play.getPlayid());
			json.put("flag", flag);//删除：2; 增加：1
		} catch (JSONException e)
		{
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e.printStackTrace();
		}

		String str = json.toString();
		Log.d(TAG + category, "url:http://203.0.113.26:8080//vfs/servlet/AppReqServlet");
		HttpUtils httpUtils = new HttpUtils();
		// Unlike pullPlays, this client sets a cache expiry of 100 and a retry count of 0, so a
		// failed toggle is not sent again automatically.
		httpUtils.configDefaultHttpCacheExpiry(100);
		httpUtils.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", str);
		// SubscribeCallBack receives both the fragment and the play this request is about.
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.catalogueUrl("http://203.0.113.26:8080//vfs/servlet/AppReqServlet"), params, new SubscribeCallBack(this,play));
	}
	
	 /**
	  * This is an inner class so that rows can use the fragment's imageLoader. It renders the list
	  * object it was given, which setupListView makes the fragment's plays.
	  */
	 class PlayAdapter extends BaseAdapter
	 {

		 protected final String tag = PlayAdapter.class.getSimpleName();
		 final PageFragmentNew fragment = PageFragmentNew.this;
		 private Context context;
		 private LayoutInflater inflater;
		 private List<PlayBean> plays;

		 public PlayAdapter(List<PlayBean> plays,Context context)
		 {
			 this.context = context;
			 this.inflater = LayoutInflater.from(context);
			 // A null list is replaced by an empty one, so getCount and getItem never dereference
			 // null.
			 if (plays != null)
			 {
				 this.plays = plays;
			 }else
			 {
				 this.plays = new ArrayList<PlayBean>();
			 }
			 notifyDataSetChanged();
		 }		 

		 /**
		  * After this call the adapter reads the new list, not the fragment's plays, until the
		  * list is set again.
		  */
		 private void setPlays(List<PlayBean> plays)
		 {
			 if (plays != null)
			 {
				 this.plays = plays;
			 }else
			 {
				 this.plays = new ArrayList<PlayBean>();
			 }
			 notifyDataSetChanged();
		 }

		 @Override
		 public int getCount()
		 {
			 return plays.size();
		 }

		 @Override
		 public Object getItem(int position)
		 {
			 return plays.get(position);
		 }

		 @Override
		 public long getItemId(int position)
		 {
			 // Ids are positions, so an item's id changes when PlaysHandler inserts a page at the
			 // front.
			 return position;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent)
		 {
			 PlayBean data = plays.get(position);
			 // A new row is inflated only when no recycled row is supplied; every view below is
			 // set again, so nothing carries over from the play the row showed before.
			 if (convertView == null)
			 {
				 convertView = inflater.inflate(R.layout.item_online_play, null);
			 }
			 ImageView stillsImg = ViewHolder.get(convertView, R.id.stills_iv);
			 TextView nameView = ViewHolder.get(convertView, R.id.play_name_tv);
			 TextView updateView = ViewHolder.get(convertView, R.id.update_tv);
			 TextView subscribeView = ViewHolder.get(convertView,R.id.subscibe_tv);
			 imageLoader.display(stillsImg, data.getPic());
			 nameView.setText(data.getName());
			 updateView.setText(data.getUpdateDescription());
			 // Both branches set the background and the text, because a recycled row may still
			 // show the other state.
			 if (!data.isIssubscibe())
			 {
				 subscribeView.setBackgroundResource(R.drawable.selector_subscribe_no);
				 subscribeView.setText("追 剧");				 
			 }else
			 {
				 subscribeView.setBackgroundResource(R.drawable.selector_subscribe_yes);
				 subscribeView.setText("已 追");
			 }
			 // A new listener is attached on each bind, so the button acts on this row's play and
			 // not on the play the recycled view showed before.
			 subscribeView.setOnClickListener(new SubscribeClickListener(this,data));
			 return convertView;
		 }

		/**
		 * Binds a row exactly as getView does.
		 */
		private View bindItemView(int position,View convertView)
		{
			PlayBean data = plays.get(position);
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_online_play, null);
			}
			ImageView stillsImg = ViewHolder
					.get(convertView, R.id.stills_iv);
			TextView nameView = ViewHolder.get(convertView,
					R.id.play_name_tv);
			TextView updateView = ViewHolder.get(convertView,
					R.id.update_tv);
			TextView subscribeView = ViewHolder.get(convertView,
					R.id.subscibe_tv);

			imageLoader.display(stillsImg, data.getPic());
			nameView.setText(data.getName());
			updateView.setText(data.getUpdateDescription());
			

			if (!data.isIssubscibe())
			{
				subscribeView
						.setBackgroundResource(R.drawable.selector_subscribe_no);
				subscribeView.setText("追 剧");
				
			} else
			{
				subscribeView
						.setBackgroundResource(R.drawable.selector_subscribe_yes);
				subscribeView.setText("已 追");
			}
			subscribeView
					.setOnClickListener(new SubscribeClickListener(this,data));
			return convertView;
		}

		 
	}
}

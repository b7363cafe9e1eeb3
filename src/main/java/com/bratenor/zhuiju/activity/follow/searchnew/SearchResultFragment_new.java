/*
 * Shows the results of one keyword search in a list. getInstance creates the fragment with a
 * context, and the caller sets keyword. When the activity is created, the views are bound, an
 * image loader is configured, and requestSearch sends a GET carrying the keyword as JSON in the
 * data query parameter, handing the reply to SearchResultRequestCallback. The inner adapter draws
 * each PlayBean row and sends follow or unfollow requests from its toggle. onActivityResult copies
 * a returned follow state onto currentPlay and redraws the list.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.app.Activity;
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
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
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment_new extends BaseFragment{

	protected static final String TAG = SearchResultFragment_new.class.getSimpleName();
	
	ListView resultListView;
	SearchResultAdapter adapter;
	private Context context;
	LinearLayout emptyLayout;
	LoadingDialogShow loadingDialog;
	/**
	 * Read once by requestSearch in onActivityCreated, so it must be set before the fragment is
	 * attached. An empty string is sent as is.
	 */
	public String keyword = "";
	List<PlayBean> playList = new ArrayList<PlayBean>();
	
	/**
	 * Created in onActivityCreated. The scroll listener and every row's image load use it, so
	 * neither may run before then.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Only a result with this request code and RESULT_OK updates a row.
	 */
	protected static final int REQUEST_CODE_GO_PLAY = 100;
	
	/**
	 * Checked for null in updatePlaySubscribeState before its follow flag is compared or changed.
	 */
	PlayBean currentPlay;
	private final int initialValue = 0;
	private final int invalidValue = -1;
	Handler handler = new SearchResultHandler(this);
	
	/**
	 * Looks up the result list and the empty-state layout in the inflated view. It runs before
	 * requestSearch, which needs the list.
	 */
	private void bindViews(View view) {

		resultListView = (ListView) view.findViewById(R.id.search_result_lv);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_ll);
	}
	
	/**
	 * The context goes into a plain field, not the fragment's arguments Bundle.
	 */
	public static SearchResultFragment_new getInstance(Context context) {
		SearchResultFragment_new resultFragment = new SearchResultFragment_new();
		resultFragment.context = context;
		return resultFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// With a null root, the layout's own root layout parameters are not applied; the container
		// sizes the view.
		return inflater.inflate(R.layout.fragment_search_result_new, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// xUtils injection runs first, then bindViews assigns the two views by id.
		com.lidroid.xutils.ViewUtils.inject(this, getView());
		View view = getView();
		bindViews(view);

		bitmapUtils = new BitmapUtils(getActivity());
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		// Decoded bitmaps are limited to 750 by 300 pixels. The same placeholder shows while
		// loading and after a failed load.
		bigPicDisplayConfig.setBitmapMaxSize(new BitmapSize(750,300));
		bigPicDisplayConfig.setLoadingDrawable(getActivity().getResources().getDrawable(R.drawable.default_play_online));
		bigPicDisplayConfig.setLoadFailedDrawable(getActivity().getResources().getDrawable(R.drawable.default_play_online));
		// Set as the default, so each bitmapUtils.display call in the adapter uses this config.
		bitmapUtils.configDefaultDisplayConfig(bigPicDisplayConfig);
		
		// The hosting activity, which a fragment the system recreates also has.
		loadingDialog = new LoadingDialogShow(getActivity());
		
		// requestSearch needs the bound views, bitmapUtils and loadingDialog, so it has to stay
		// last.
		requestSearch();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, leaves the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GO_PLAY:
				// A missing play extra gives null, which updatePlaySubscribeState ignores.
				PlayBean play = (PlayBean)data.getSerializableExtra("play");
				updatePlaySubscribeState(play);
				Log.d(TAG, "onActivityResult:" + REQUEST_CODE_GO_PLAY);
				break;

			default:
				break;
			}
		}
	}

	//把play的是否被追设置为已追或未追，并通知列表更新
	private void updatePlaySubscribeState(PlayBean play) {
		if (play != null && currentPlay != null) {
			// Redraws only when the flags differ. For example, false returned for a row shown as
			// followed flips it to unfollowed and refreshes, while an equal value causes no
			// redraw.
			if (play.isIssubscibe() != currentPlay.isIssubscibe()) {
				currentPlay.setIssubscibe(play.isIssubscibe());
				adapter.notifyDataSetChanged();
				Log.d(TAG, "updatePlaySubscribeState:" + currentPlay.toString());
			}
		}
	}
	
	// 向服务器获取搜索的关键字的结果
		private void requestSearch() {
			// With both flags true, image loading pauses while the list scrolls or flings and
			// resumes when it stops.
			resultListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,true, true));
			resultListView.setOnItemClickListener(new SearchResultItemClickListener(this));
			String keyword = this.keyword;
			loadingDialog.setMessage("拼命搜索中");
			loadingDialog.show();
			
			// The request body holds the opcode, the user's token and the keyword. Paging is fixed
			// at page 1 with 50 items, so only the first 50 results are asked for.
			JSONObject params = new JSONObject();
			try {
				params.put("opcode", OptCode.SEARCH);
				params.put("token", MyDataCenter.token);
				params.put("keyword", keyword);
				params.put("pagecount", 50);
				params.put("pagenum", 1);
			} catch (JSONException e) {
				ToastUtil.showLongToastText("数据解析失败，请退出重试");
				e.printStackTrace();
			}
			String data = params.toString();
			Log.i(TAG, "视频分类Url:http://203.0.113.10:8080//vfs/servlet/AppReqServlet");
			HttpUtils http = new HttpUtils();
			// Connect and socket read timeouts of 10 seconds each, given in milliseconds.
			http.configTimeout(10 * 1000);
			http.configSoTimeout(10 * 1000);
			RequestParams param = new RequestParams();
			// The whole JSON object travels as one query parameter named data, because the request
			// is a GET.
			param.addQueryStringParameter("data", data);
			
			// The callback is given this fragment so the reply can be applied to it.
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
					Constants.catalogueUrl("http://203.0.113.10:8080//vfs/servlet/AppReqServlet"),param,
					new SearchResultRequestCallback(this));
		}
		
		
		/**
		 * Sends the same search request as requestSearch for the given keyword, but leaves the
		 * list's scroll and item-click listeners as they are.
		 */
		private void searchKeyword(String keyword) {

			loadingDialog.setMessage("拼命搜索中");
			loadingDialog.show();
			
			JSONObject params = new JSONObject();
			try {
				params.put("opcode", OptCode.SEARCH);
				params.put("token", MyDataCenter.token);
				params.put("keyword", keyword);
				params.put("pagecount", 50);
				params.put("pagenum", 1);
			} catch (JSONException e) {
				ToastUtil.showLongToastText("数据解析失败，请退出重试");
				e.printStackTrace();
			}
			String data = params.toString();
			Log.i(TAG, "视频分类Url:http://203.0.113.10:8080//vfs/servlet/AppReqServlet");
			HttpUtils http = new HttpUtils();
			http.configTimeout(10 * 1000);
			http.configSoTimeout(10 * 1000);
			RequestParams param = new RequestParams();
			param.addQueryStringParameter("data", data);
			
			http.send(HttpRequest.HttpMethod.GET,
					Constants.catalogueUrl("http://203.0.113.10:8080//vfs/servlet/AppReqServlet"),param,
					new SearchResultRequestCallback(this));
		}
		
	//搜索结果listview适配器
	class SearchResultAdapter extends BaseAdapter {
		protected final String tag = SearchResultAdapter.class.getSimpleName();

		private List<PlayBean> items; // 视频剧集列表
		private LayoutInflater inflater; // 布局组件
		Context context;

		/**
		 * A null list becomes a new empty list, so getCount never sees null. A non-null list is
		 * kept by reference, so the caller's later changes show after notifyDataSetChanged.
		 */
		public SearchResultAdapter(List<PlayBean> playBeans, Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			if (playBeans != null) {
				this.items = playBeans;
			} else {
				this.items = new ArrayList<PlayBean>();
			}
			this.notifyDataSetChanged();

		}

		/**
		 * Follows the same null rule as the constructor, then asks the list to redraw.
		 */
		private void setItems(List<PlayBean> items) {
			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<PlayBean>();
			}
			this.notifyDataSetChanged();
		}

		// get list view size
		@Override
		public int getCount() {
			return items.size();
		}

		/*
		 * return item
		 */
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/*
		 * return item id
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an id names a place in the list, not a particular
			// PlayBean.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PlayBean playBean = items.get(position);

			// A recycled row is reused. Every field, including the toggle's listener, is set again
			// below so nothing carries over from the row's previous item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_online_play,
						null);
			}
			ImageView playIcon = ViewHolder.get(convertView, R.id.stills_iv);
			TextView playName = ViewHolder.get(convertView, R.id.play_name_tv);
			TextView updateDescription = ViewHolder.get(convertView, R.id.update_tv);
			TextView isSubscribeText = ViewHolder.get(convertView, R.id.subscibe_tv);
			bitmapUtils.display(playIcon, playBean.getPic());
			playName.setText(playBean.getName());
			updateDescription.setText(playBean.getUpdateDescription());
			// A play not yet followed shows the follow style and label, and a followed play shows
			// the followed style and label.
			if (!playBean.isIssubscibe()) {
				isSubscribeText.setBackgroundResource(R.drawable.selector_subscribe_no);
				isSubscribeText.setText("追 剧");
			} else {
				isSubscribeText.setBackgroundResource(R.drawable.selector_subscribe_yes);
				isSubscribeText.setText("已 追");
			}
			// A new listener on every bind ties the toggle to this row's PlayBean rather than to
			// the item the recycled row held before.
			isSubscribeText.setOnClickListener(new SubscribeClickListener(this, playBean));
			return convertView;
		}
		
		/**
		 * Binds a row exactly as getView does.
		 */
		private View getItemView(int position, View convertView) {
			final PlayBean playBean = items.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_online_play, null);
			}
			ImageView playIcon = ViewHolder.get(convertView, R.id.stills_iv);
			TextView playName = ViewHolder.get(convertView, R.id.play_name_tv);
			TextView updateDescription = ViewHolder.get(convertView, R.id.update_tv);
			TextView isSubscribeText = ViewHolder.get(convertView, R.id.subscibe_tv);
			bitmapUtils.display(playIcon, playBean.getPic());
			playName.setText(playBean.getName());
			updateDescription.setText(playBean.getUpdateDescription());
			if (!playBean.isIssubscibe()) {
				isSubscribeText.setBackgroundResource(R.drawable.selector_subscribe_no);
				isSubscribeText.setText("追 剧");
			} else {
				isSubscribeText.setBackgroundResource(R.drawable.selector_subscribe_yes);
				isSubscribeText.setText("已 追");
			}
			
			isSubscribeText.setOnClickListener(new SubscribeClickListener(this, playBean));
			return convertView;
		}
		// 追剧按钮事件操作，按照之前的状态进行相应的请求
		protected final void subscribe(final PlayBean playBean) {
			// Flag 1 asks to follow a play not yet followed, and flag 2 asks to unfollow one
			// already followed. Both branches assign it, so the starting 1 is only a placeholder;
			// for example, a row shown as followed sends flag 2.
			int flag = 1;
			if (!playBean.isIssubscibe()) {
				flag = 1;
			} else {
				flag = 2;
			}
			
			JSONObject params = new JSONObject();
			try {
				params.put("opcode", OptCode.SUBSCRIBE);
				params.put("token", MyDataCenter.token);
				params.put("playlistid", playBean.getPlayid());
				params.put("flag", flag);
			} catch (JSONException e) {
				ToastUtil.showLongToastText("数据解析失败，请退出重试");
				e.printStackTrace();
			}
			String data = params.toString();
			Log.d(tag, "url:http://203.0.113.10:8080//vfs/servlet/AppReqServlet");
			// No timeouts are configured here, unlike the search request, so the HttpUtils
			// defaults apply.
			HttpUtils http = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addQueryStringParameter("data", data);
			
			// SubscribeRequestCallback is given the adapter and the PlayBean, so the reply can be
			// applied to that row.
			http.send(HttpRequest.HttpMethod.GET,
					Constants.catalogueUrl("http://203.0.113.10:8080//vfs/servlet/AppReqServlet"),param,
					new SubscribeRequestCallback(this, playBean));
		}
	}
	
}

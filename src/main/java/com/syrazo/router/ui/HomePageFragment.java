/*
 * Home tab of MainActivity: an advert banner carousel, shortcut buttons that open feature screens,
 * a badge for running transfers and a badge for new messages. The banner first shows a list cached
 * in preferences, or bundled drawables, and then replaces it with the server's list, which is
 * cached for the next launch. Banner images are cached on disk under the MD5 of their URL.
 * onActivityCreated starts the transfer polling, the banner request and the message receiver, and
 * onDestroyView stops all three, so those two methods must stay paired.
 */
package com.syrazo.router.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.izy.os.ImageUtils;
import android.izy.preference.PreferencesUtils;
import android.izy.util.DigestUtils;
import android.izy.util.parse.GsonUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.volley.RequestManager;
import android.volley.toolbox.GsonRequest;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.syrazo.router.R;
import com.syrazo.router.airclean.AirCleanActivity;
import com.syrazo.router.application.CloudRouter;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.phone.welcome.Advertise;
import com.syrazo.router.ui.phone.welcome.AdvertisesJsonResult;
import com.syrazo.router.http.HttpGetRequest;
import com.syrazo.router.http.HttpManager;
import com.syrazo.router.lantransfer.LanTransferActivity;
import com.syrazo.router.message.MessageCenterActivity;
import com.syrazo.router.message.MessageInfo;
import com.syrazo.router.message.MessageManager;
import com.syrazo.router.ui.camera.CameraActivity;
import com.syrazo.router.ui.file.FileHomeActivity;
import com.syrazo.router.ui.file.utils.KeyUtils;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.filetransfer.TransferActivity;
import com.syrazo.router.ui.filetransfer.service.TransferManager;
import com.syrazo.router.ui.musicplayer.v2.DlnaMusicPlayerActivity;
import com.syrazo.router.ui.recorder.RecorderActivity;
import com.syrazo.router.util.WifiInformationUtils;
import com.syrazo.router.widget.ExtendViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	static final int ROLL_SLEEP_TIME = 5000;
	// 新消息广播的 action
	public static final String MESSAGE_RECEIVED_P = "com.syrazo.router.message.MESSAGE_RECEIVED_P";
	// 新消息广播接收器
	private UpdateMesgReceiver mMessageReceiver;
	/**
	 * Fallback banner drawables, used only when no cached advert list exists; each becomes one
	 * page with no click action.
	 */
	final static private int[] DEFAULT_BANNERS = new int[] { R.drawable.picture01, R.drawable.picture02, R.drawable.picture03 };

	/**
	 * Set in onAttach. The cast there throws ClassCastException if the fragment is hosted by any
	 * other activity.
	 */
	private MainActivity activity;
	private View layoutView;
	/**
	 * Created with the fragment on the main thread; it drives the repeating refreshTransportMark
	 * runnable.
	 */
	private Handler handler = new Handler();
	private TextView imgTransportMark;
	private ExtendViewPager advViewPager;
	private LinearLayout advIndicatorLayout;
	private ImageView mIVNewMessage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		layoutView= inflater.inflate(R.layout.router_tab_home, container, false);
		layoutView.findViewById(R.id.btn_share).setOnClickListener(this);// 文件管理
		layoutView.findViewById(R.id.btn_music).setOnClickListener(this);// 云音乐
		layoutView.findViewById(R.id.btn_air).setOnClickListener(this);// 空气净化
		layoutView.findViewById(R.id.btn_shooting).setOnClickListener(this);// 相机
		// This row and btn_transport share one case in onClick, so both open the transfer list.
		layoutView.findViewById(R.id.layoutTransport).setOnClickListener(this);// 传输列表
		layoutView.findViewById(R.id.btn_transport).setOnClickListener(this);
		layoutView.findViewById(R.id.iv_titlemsg).setOnClickListener(this);
		mIVNewMessage = (ImageView) layoutView.findViewById(R.id.iv_titlemsg_new);
		// 底部
		layoutView.findViewById(R.id.btnRouteLanTransfer).setOnClickListener(this);
		layoutView.findViewById(R.id.btnRouterMgr).setOnClickListener(this);
		layoutView.findViewById(R.id.btnMore).setOnClickListener(this);
		layoutView.findViewById(R.id.btnRecorder).setOnClickListener(this);
		imgTransportMark = (TextView) layoutView.findViewById(R.id.imgTransportMark);
		advIndicatorLayout = (LinearLayout) layoutView.findViewById(R.id.advIndicatorLayout);
		advViewPager = (ExtendViewPager) layoutView.findViewById(R.id.advViewPager);
		// Keeps the indicator strip in step with the visible banner page.
		advViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentPointSelected(position);
			}
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first check runs after 500 ms; after that the runnable reschedules itself.
		handler.postDelayed(refreshTransportMark, 500);

		// Shows cached or default banners right away, so the pager is never empty while the
		// network request is pending.
		setAdvAdapter(getDefaultAdvertiseList());
		
		// 加载广告图片
		RequestManager.addRequest(new GsonRequest<AdvertisesJsonResult>(HostSetting.url("http://soa.router.example/adsense/AdsenseService.svc/rest/GetAdvertises?code=I00002"), AdvertisesJsonResult.class) {
			@Override
			public void onResponse(AdvertisesJsonResult response) {
				// Only a non-empty response replaces the banners; its JSON is stored under the
				// same key that getDefaultAdvertiseList reads on the next launch.
				if (!response.isDataNull()) {
					String advertisesJson = GsonUtils.jsonSerializer(response.Advertises);
					PreferencesUtils.setString("home_banner_image", advertisesJson);
					setAdvAdapter(response.Advertises);
				}
			}
		}, this);
		// Registered once per view creation; onDestroyView unregisters this same instance.
		registerMessageReceiver();
		
		
	}

	@Override
	public void onResume() {
        super.onResume();
        // Auto-cycling runs only while the fragment is resumed, and onPause stops it.
        advViewPager.startAutoCycle();
        //消息
        mIVNewMessage.setVisibility(MessageManager.getInstance(getActivity()).haveNewMessage()?
        		View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onPause() {
        super.onPause();
        advViewPager.stopAutoCycle();
	}

	@Override
	public void onDestroyView() {
		// Stops the polling loop, which would otherwise keep touching imgTransportMark after the
		// view is gone.
		handler.removeCallbacks(refreshTransportMark);
		RequestManager.cancelAll(this);
		//取消广播注册
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	/** 定时刷新查看当前传输任务 */
	private Runnable refreshTransportMark = new Runnable() {
		@Override
		public void run() {
			try {
				// A new TransferManager is built on each tick, and it answers whether any transfer
				// task exists.
				TransferManager transferManager = new TransferManager(activity);
				boolean hasTransferTask = transferManager.hasTransferTask();
				imgTransportMark.setVisibility(hasTransferTask ? View.VISIBLE : View.INVISIBLE);
				
				// Removing pending copies before reposting keeps at most one queued run, so after
				// the first tick the badge refreshes every 300 ms.
				handler.removeCallbacks(this);
				handler.postDelayed(this, 300);
			} catch (Exception e) {
			}
		}
	};

	private void setAdvAdapter(List<Advertise> advertises) {
		// Auto-cycling is paused before the adapter is swapped. The indicator strip is rebuilt
		// first so its cell count matches the new page count.
		advViewPager.stopAutoCycle();
		initIndicatorLayout(advertises.size());
		advViewPager.setAdapter(new HomeBannerAdapter(advertises));
	}

	/** banner default */
	private List<Advertise> getDefaultAdvertiseList() {
		List<Advertise> results = null;
		// A cached list from an earlier server response takes priority over the bundled defaults.
		String advertisesJson = PreferencesUtils.getString("home_banner_image", null);
		if (advertisesJson != null) {
			results = GsonUtils.jsonDeserializerCollection(advertisesJson, new TypeToken<List<Advertise>>() {
			});
		}
		// Also covers JSON that deserialises to null. With no cache this yields three entries, one
		// per drawable, each marked by a non-zero defImageResId.
		if (results == null) {
			results = new ArrayList<Advertise>();
			for (int resid : DEFAULT_BANNERS) {
				Advertise advertise = new Advertise();
				advertise.defImageResId = resid;
				results.add(advertise);
			}
		}
		return results;
	}

	public void initIndicatorLayout(int size) {
		// Clearing first lets repeated calls replace the indicators rather than append to them.
		advIndicatorLayout.removeAllViews();

		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(activity);
			// Weight 1 on every cell makes them share the strip equally; three banners give three
			// equal cells.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			img.setLayoutParams(llp);
			advIndicatorLayout.addView(img);
		}

		// Highlights the first cell, matching the page a fresh adapter starts on.
		setCurrentPointSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMore:
			// 更多
			startActivity(new Intent(activity, HomeMoreActivity.class));
			break;
		case R.id.iv_titlemsg:
			//进入消息中心
			startActivity(new Intent(activity, MessageCenterActivity.class));
			// Hides the badge at once; onResume recomputes it when the user returns.
			mIVNewMessage.setVisibility(View.GONE);
			break;
		case R.id.btn_share:
			// 文件管理
			Intent inFile = new Intent(activity, FileHomeActivity.class);
			activity.startActivity(inFile);
			break;
		case R.id.btn_music:
			// 云音乐
			Intent musicplayer = new Intent(activity, DlnaMusicPlayerActivity.class);
			activity.startActivity(musicplayer);
			break;
		case R.id.btn_shooting:
			// 相机
			activity.startActivity(new Intent(activity, CameraActivity.class));
			break;
		case R.id.btn_air://空气净化
			// Asks the router for its air-purifier status while a progress dialog is shown. The
			// clean-air screen opens only if the reply contains "airPurge"; otherwise a notice
			// toast is shown.
			HttpGetRequest getRequest = new HttpGetRequest(getActivity());
			Log.i("Update", "before execute");
			getRequest.setDialogShow();
			getRequest.execute(new String[] { "提示", "连接中" }, HostSetting.url("http://192.168.168.1/cgi-bin/dev.cgi?actName=airPurge&reqName=getStatus"), "", new HttpManager.OnHttpCallBack() {
						@Override
						public void getHttpResult(String result) {
							if (result.contains("airPurge")) {
								Intent in = new Intent(activity, AirCleanActivity.class);
								activity.startActivity(in);
							}else{
								ViewEffect.showText("检测到您没有连接到净·音·云路由", activity).show();
							}
						}
					});
			break;
		case R.id.layoutTransport:
		case R.id.btn_transport:
			// 传输列表
			startActivity(new Intent(activity, TransferActivity.class));
			break;
		case R.id.btnRecorder:
			// 录音
			startActivity(new Intent(activity, RecorderActivity.class));
			break;
		case R.id.btnRouteLanTransfer:
			// 路由传输
			startActivity(new Intent(activity, LanTransferActivity.class));
			break;
		case R.id.btnRouterMgr:
			// 无线管理
            activity.getApplicationContext().getRouterInfo();
            // Without a Wi-Fi connection a notice is shown and no screen opens.
            if(!WifiInformationUtils.isWifiConnect(getActivity())){//未连接
				ViewEffect.showText("您还没有连接示例云路由，马上去连接即可体验路由管理功能。", activity).show();
            	return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, NetWorkActivity.class);
            // The web screen receives the router's Wi-Fi management URL and a page title through
            // extras.
            intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, CloudRouter.getWifiManagerURL());
            intent.putExtra("net_title", "路由管理");
            activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void showVideoDialog() {
		ViewEffect.showVideoDialog(activity, new OnPositiveClickListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Pages the advert list through ExtendViewPager's looping adapter; getCount reports the real
	 * list size.
	 */
	private class HomeBannerAdapter extends ExtendViewPager.LoopPagerAdapter {

		private List<Advertise> advertises;

		public HomeBannerAdapter(List<Advertise> advertises) {
			this.advertises = advertises;
		}

		@Override
		public int getCount() {
			return advertises.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with addView in instantiateItem, so each page view lives in the container only
			// while the pager keeps it.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final Advertise advertise = advertises.get(position);

			final ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Bundled defaults only get a background drawable and stay unclickable. Server adverts
			// open NetWorkActivity with their link URL and title.
			if (advertise.defImageResId > 0) {
				imageView.setBackgroundResource(advertise.defImageResId);
			} else {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, NetWorkActivity.class);
						intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, advertise.LinkUrl);
						intent.putExtra("net_title", advertise.LinkTitle);
						startActivity(intent);
					}
				});

				// The disk cache is checked first, and only a miss falls through to a network
				// load.
				Bitmap bit = getImageUrlBitmap(advertise.ImageUrl);
				if (bit != null) {
					imageView.setImageBitmap(bit);
				} else {
					RequestManager.imageLoader(advertise.ImageUrl, new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imageView.setImageResource(R.drawable.banner_notloaded);
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Volley may call back at once with a null bitmap while a load is
							// still running, so the placeholder can appear before the real image
							// replaces it. A successful bitmap is also written to disk for later
							// use.
							if (response.getBitmap() != null) {
								imageView.setImageBitmap(response.getBitmap());
								saveImageUrlBitmap(advertise.ImageUrl, response.getBitmap());
							} else {
								imageView.setImageResource(R.drawable.banner_notloaded);
							}
						}
					});
				}
			}

			container.addView(imageView);
			return imageView;
		}

		protected void saveImageUrlBitmap(String imageUrl, Bitmap bitmap) {
			// Hashing the URL maps every image URL to one fixed file name under LOGO_PATH. Any
			// existing file is deleted before the new bitmap is written.
			String name = DigestUtils.MD5(imageUrl);
			File file = new File(RouterApplication.LOGO_PATH, name);
			if (file.exists()) {
				file.delete();
			}
			ImageUtils.saveFile(bitmap, file.getPath());
		}

		protected Bitmap getImageUrlBitmap(String imageUrl) {
			Bitmap bitmap = null;
			String name = DigestUtils.MD5(imageUrl);
			File file = new File(RouterApplication.LOGO_PATH, name);
			if (file.exists()) {
				// decodeFile yields null for an unreadable file, and the caller treats null as a
				// cache miss.
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			return bitmap;
		}
	}

	private void setCurrentPointSelected(int position) {
		// Colours the cell at position as selected and every other cell as normal; a position
		// outside the strip leaves all cells normal.
		if (advIndicatorLayout.getChildCount() > 0) {
			for (int i = 0; i < advIndicatorLayout.getChildCount(); i++) {
				if (i == position) {
					advIndicatorLayout.getChildAt(i).setBackgroundColor(activity.getResources().getColor(R.color.slide_adv_selected));
				} else {
					advIndicatorLayout.getChildAt(i).setBackgroundColor(activity.getResources().getColor(R.color.slide_adv_normal));
				}
			}

		}
	}
    public void registerMessageReceiver() {  
        mMessageReceiver = new UpdateMesgReceiver();  
        IntentFilter filter = new IntentFilter();  
        // Priority orders this receiver among receivers of an ordered broadcast for the same
        // action.
        filter.setPriority(1000);  
        filter.addAction(MESSAGE_RECEIVED_P);  
        getActivity().registerReceiver(mMessageReceiver, filter);  
    }  	
    //接收新消息广播，刷新新消息标记
    public class UpdateMesgReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if (MESSAGE_RECEIVED_P.equals(intent.getAction())) {    
            	MessageInfo mesg=(MessageInfo) intent.getSerializableExtra("message_new");
            	// The extra only has to be present; badge visibility is taken from MessageManager,
            	// not from the received message.
            	if(mesg!=null){
            		mIVNewMessage.setVisibility(MessageManager.getInstance(getActivity()).haveNewMessage()?
            				View.VISIBLE:View.GONE);
                }
            }  
        }  
    } 
}

/*
 * Shows one play's detail screen: a title bar with a follow toggle, a top image and a two-tab
 * ViewPager. The tabs are chosen by the playType extra, local or online. onCreate reads the play
 * and playType extras, then builds the title bar, the image and the pages in that order. Tapping
 * the follow label sends a subscribe request handled by SubscribeCallBack. finish always hands the
 * play back to the caller as the result. Fragments are reached by index elsewhere, so their order
 * matters.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.customview.cropimageview.ImageViewTopCrop;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfosActivity extends BaseFragmentActivityUmeng implements View.OnClickListener
{
    /**
     * The titles are matched to the fragments list by index; setupPages adds the fragments in this
     * same order.
     */
    private static final String[] ONLINE_TABS = { "简介", "剧集" };
    private static final String[] LOCAL_TABS = { "本地", "在线" };
    
    public static final String PLAY_TYPE_ONLINE = "online";
    public static final String PLAY_TYPE_LOCAL = "local";
    
    private PlayBean play;
    private String playType;
    
    private TextView titleText;
    /**追剧/已追*/
    TextView actionText;
    
    private LinearLayout btn1Layout, btn2Layout, backTitleLayout;
    
    private ImageView btn1Icon, btn2Icon, backIcon;
    
    ImageViewTopCrop topImage;
    
    private String[] tabTitles;
    
    /**
     * Read by PlayPagerAdapter and by LocalVideoHandler, which takes index 1 as the videos page.
     */
    ArrayList<Fragment> fragments;
    
    private PlayPagerAdapter pagerAdapter;
    
    TabPageIndicator tabIndicator;
    
    ViewPager viewPager;
    
    /**
     * Built when the object is created, so it exists before setupPages hands it to LocalFragment.
     */
    private LocalCallBackInter localCallBack = new LocalCallBackImpl(this);
    
    static final String TAG = PlayInfosActivity.class.getSimpleName();
    
    private void bindViews(Activity activity)
    {
        backTitleLayout = (LinearLayout) activity.findViewById(R.id.action_back_title_ll);
        btn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
        btn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);
        
        titleText = (TextView) activity.findViewById(R.id.action_title_tv);
        backIcon = (ImageView) activity.findViewById(R.id.action_back_iv);
        actionText = (TextView) activity.findViewById(R.id.action_text_tv);
        
        btn1Icon = (ImageView) activity.findViewById(R.id.action_btn1_iv);
        btn2Icon = (ImageView) activity.findViewById(R.id.action_btn2_iv);
        
        tabIndicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        
        viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        topImage = (ImageViewTopCrop) activity.findViewById(R.id.img_video);
    }
    
    /**
     * Lets a page register the callback kept in onlineCallBack, which starts out null.
     */
    public void setOnnlineCallBackInter(OnlineCallBackInter onlineCallBack)
    {
    	this.onlineCallBack = onlineCallBack;
    }
    
    OnlineCallBackInter onlineCallBack = null;
    	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this call
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_video_playinfos);
        ViewUtils.inject(this);
        
        bindViews(this);
        play = (PlayBean) getIntent().getSerializableExtra("play");
        playType = (String) getIntent().getSerializableExtra("playType");
        // With bad extras the method returns early: no title bar, image or pages are set up, and
        // fragments stays null, which finish checks for.
        if (play == null || TextUtils.isEmpty(playType))
        {
            ToastUtil.showLongToastText("无效的play或者palyType");
            return;
        }
        Log.d(TAG, "onCreate play:" + play);
        Log.d(TAG, "onCreate playType:" + playType);
        
        // These run in order and all need play, which the check above guarantees is not null.
        setupTitleBar();
        loadTopImage();
        setupPages();
    }
    
    private void setupTitleBar()
    {
        btn1Layout.setVisibility(View.GONE);
        btn2Layout.setVisibility(View.GONE);
        
        titleText.setText(play.getName());
        // The label and colour follow the subscribe flag, so the label shows the current state.
        if (play.isIssubscibe())
        {
            actionText.setText("已追");
            actionText.setTextColor(getResources().getColor(R.color.play_had_follow));
        }
        else
        {
            actionText.setText("追剧");
            actionText.setTextColor(getResources().getColor(R.color.play_not_follow));
        }
        backTitleLayout.setOnClickListener(this);
        actionText.setOnClickListener(this);
    }
    
    private void loadTopImage()
    {
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setBitmapMaxSize(new BitmapSize(0, 0));
        // The same default drawable is shown while loading and if loading fails.
        config.setLoadingDrawable(getResources().getDrawable(R.drawable.default_play_infos));
        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_play_infos));
        bitmapUtils.display(topImage, play.getPic(), config);
    }
    
    private void setupPages()
    {
        fragments = new ArrayList<Fragment>();
        // These are two separate ifs; if playType matches neither, fragments stays empty and
        // tabTitles null, and getCount returns 0, so no title is ever looked up.
        if (PLAY_TYPE_LOCAL.equals(playType))
        {
            tabTitles = LOCAL_TABS;
            fragments.add(LocalFragment.newInstance(play, localCallBack));
            fragments.add(PlayVideosFragment.newInstance(play));
        }
        if (PLAY_TYPE_ONLINE.equals(playType))
        {
            tabTitles = ONLINE_TABS;
            fragments.add(PlaySynopsisFragment.newInstance(play));
            fragments.add(PlayVideosFragment.newInstance(play));
        }
        
        pagerAdapter = new PlayPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two tabs, this keeps the other page created while one is shown.
        viewPager.setOffscreenPageLimit(1);
        // setViewPager reads the pager's adapter, so the adapter is set first.
        tabIndicator.setViewPager(viewPager);
    }
    
    @Override
    public void onClick(View v)
    {
        // Only two clicks are handled: the back area closes the screen and the action label
        // toggles following.
        int id = v.getId();
        if (id == R.id.action_back_title_ll)
        {
            finish();
        }
        else if (id == R.id.action_text_tv)
        {
            Log.d(TAG, "点击追剧按钮");
            followDrama(play);
        }
    }
    
    private void followDrama(PlayBean play)
    {
        // A play already followed sends flag 2 and one not followed sends flag 1; for example,
        // isIssubscibe() true gives 2.
        int flag = play.isIssubscibe() ? 2 : 1;
        
        JSONObject json = new JSONObject();
        try
        {
            json.put("opcode", OptCode.SUBSCRIBE);
            json.put("token", MyDataCenter.token);
            json.put("playlistid", play.getPlayid());
            json.put("flag", flag);
        }
        catch (JSONException e1)
        {
            ToastUtil.showLongToastText("数据解析失败，请退出重试");
            e1.printStackTrace();
        }
        // The whole JSON request goes as the one "data" query parameter.
        String data = json.toString();
        String url = "http://203.0.113.10:8080//vfs/servlet/AppReqServlet";
        Log.d(TAG, "url:" + url);
        
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("data", data);
        
        // SubscribeCallBack receives the activity and play, so it can act on the response for this
        // play.
        httpUtils.send(HttpRequest.HttpMethod.GET, Constants.catalogueUrl(url), params, new SubscribeCallBack(this, play));
    }
    
    @Override
    public void finish()
    {
        // The result is set before super.finish so the caller gets it; the default back key also
        // ends here, since it calls finish.
        Intent intent = new Intent();
        intent.putExtra("play", play);
        setResult(Activity.RESULT_OK, intent);
        Log.d(TAG, "set result:" + Activity.RESULT_OK);
        super.finish();
        // The null check covers the early return in onCreate, where setupPages never ran and
        // fragments stays null.
        if (fragments != null)
        {
            fragments.clear();
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Both branches only log; the key is still handled by super.onKeyDown.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "on back");
                
                break;
            
            default:
                Log.d(TAG, "other key click");
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Reads the activity's fragments and tabTitles on every call, so the page count follows the
     * live list, including after finish clears it.
     */
    final class PlayPagerAdapter extends FragmentPagerAdapter
    {
        public PlayPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        
        @Override
        public final Fragment getItem(int position)
        {
            return fragments.get(position);
        }
        
        @Override
        public final CharSequence getPageTitle(int position)
        {
            // Safe only while tabTitles is in step with fragments; both hold two entries once
            // setupPages has run.
            return tabTitles[position];
        }
        
        @Override
        public final int getCount()
        {
            return fragments.size();
        }
    }
    
    public interface OnlineCallBackInter
    {
    	public void switchToDownload();
    }
    
    public interface LocalCallBackInter
    {
    	void switchToOnline();
    }
}

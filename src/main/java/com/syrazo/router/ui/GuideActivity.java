/*
 * Shows five guide pages in a ViewPager, advances them on a timer, and closes once the last page
 * has been passed or the fifth page's button is tapped. onStart creates a single-thread scheduler
 * that runs ScrollTask every five seconds. The task runs off the main thread, so it only posts to
 * handler, which moves the pager and bumps currentItem. onStop shuts the scheduler down, which
 * cancels the periodic task, and the next onStart builds a new one.
 */
package com.syrazo.router.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syrazo.router.R;
import com.syrazo.router.adapter.GuideViewPagerAdapter;
import com.syrazo.router.application.RouterActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GuideActivity extends RouterActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private GuideViewPagerAdapter vpAdapter;
	private ArrayList<View> views;
	private ScrollTask scrollTask;
	/**
	 * Index of the next page to show. handler increments it after each advance, and onPageSelected
	 * overwrites it with the visible page, so a manual swipe also moves the auto-advance position.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Created on the main thread along with the activity, so handleMessage runs where view changes
	 * are allowed; the message carries no data and only signals an advance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem++);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because its findViewById looks up the pager in
		// this layout.
		setContentView(R.layout.router_welcome_guide);
		initView();
		initData();
	}
	
	/**
	 *初始化控件
	 *
	 */
	private void initView(){
		views = new ArrayList<View>();
		// 加载布局
		View view05 = View.inflate(GuideActivity.this,R.layout.router_welcome_guide_view05,null); 
		views.add(View.inflate(GuideActivity.this,R.layout.router_welcome_guide_view01,null)); 
		views.add(View.inflate(GuideActivity.this,R.layout.router_welcome_guide_view02,null)); 
		views.add(View.inflate(GuideActivity.this,R.layout.router_welcome_guide_view03,null)); 
		views.add(View.inflate(GuideActivity.this,R.layout.router_welcome_guide_view04,null)); 
		views.add(view05); 
		
		// 点击体验按钮时关闭引导页
		view05.findViewById(R.id.tv_guide5_tiyan).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				finish();
		    }
		});
		
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		vpAdapter = new GuideViewPagerAdapter(views);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// 设置监听
		viewPager.setOnPageChangeListener(this);
		// 设置适配器
		viewPager.setAdapter(vpAdapter); 
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		currentItem = viewPager.getCurrentItem();
	}
	
    /**
     * 跳转到WelcomActivity
     **/
    private void startbutton(){
        Intent intent = new Intent();
        intent.setClass(this, WelcomActivity.class);
        startActivity(intent);
        finish();
    }
	
	@Override
	protected void onStart() {
		scrollTask = new ScrollTask();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// With an initial delay of zero the first run fires at once; each later run starts five
		// seconds after the previous one finishes.
		scheduledExecutorService.scheduleWithFixedDelay(scrollTask, 0, 5, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(scrollTask != null){
			scrollTask = null;
		}
		if(scheduledExecutorService != null){
			scheduledExecutorService = null;
		}
	}
	
	private class ScrollTask implements Runnable{
		@Override
		public void run() {
			synchronized (viewPager) {
			// With five pages the counter reaches 5 after the last page is shown, so the next tick
			// closes the guide instead of advancing.
			if(currentItem == views.size()){
					finish();
			}else{
				handler.obtainMessage().sendToTarget();
			}
			}
		}

	}
}

/*
 * Hosts six category tabs in a ViewPager linked to a TabPageIndicator, with one PageFragmentNew
 * per entry of TAB_TITLES. All fragments are created in onCreate and kept for the activity's
 * lifetime. The offscreen limit keeps every page alive, so each tab loads its first page once
 * instead of again on each revisit. In the title bar, the back area closes the activity, the first
 * right button opens SearchActivity_new, and the second right button is hidden.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.viewpagerindicator.TabPageIndicator;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.follow.searchnew.SearchActivity_new;
import com.bratenor.zhuiju.commonutil.ActivityUtil;

import java.util.ArrayList;

public class PlaysClassifyActivity extends BaseFragmentActivityUmeng implements View.OnClickListener
{
	static final String TAG = PlaysClassifyActivity.class.getSimpleName();

	private LinearLayout backLayout; // 左面的返回按钮
	private LinearLayout rightLayout1; // 右面的第1个按钮
	private LinearLayout rightLayout2; // 右面的第2个按钮
	private TextView titleText; // 标题文本控件
	private ImageView backIcon; // 返回按钮图标

	@SuppressWarnings("unused")
	private TextView rightText; // 右面按钮文本
	private ImageView rightIcon1; // 右面第一个按钮图标
	@SuppressWarnings("unused")
	private ImageView rightIcon2; // 右面第二个按钮图标
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;

	/**
	 * Filled once in onCreate; the pager adapter reads pages from it by index, so its order must
	 * match TAB_TITLES.
	 */
	private ArrayList<Fragment> fragments;
	private ViewPagerAdapter pagerAdapter;
	private static final String[] TAB_TITLES = new String[] { "热 门", "美 剧","韩 剧", "内 地", "综 艺", "动 漫" };

	/**
	 * Finds the same title-bar and pager views that onCreate looks up directly.
	 */
	private void bindViews(Activity activity)
	{
		backLayout = (LinearLayout) activity.findViewById(R.id.action_back_title_ll);
		rightLayout1 = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
		rightLayout2 = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);
		titleText = (TextView) activity.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) activity.findViewById(R.id.action_back_iv);

		rightText = (TextView) activity.findViewById(R.id.action_text_tv);
		rightIcon1 = (ImageView) activity.findViewById(R.id.action_btn1_iv);
		rightIcon2 = (ImageView) activity.findViewById(R.id.action_btn2_iv);

		viewPager = (ViewPager)activity.findViewById(R.id.viewpager);
		tabIndicator = (TabPageIndicator)activity.findViewById(R.id.indicator);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏(没有程序标题)
		setContentView(R.layout.activity_video_plays_classify);
		
		ViewUtils.inject(this);

		backLayout = (LinearLayout) findViewById(R.id.action_back_title_ll);
		rightLayout1 = (LinearLayout) findViewById(R.id.action_btn1_ll);
		rightLayout2 = (LinearLayout) findViewById(R.id.action_btn2_ll);
		titleText = (TextView) findViewById(R.id.action_title_tv);
		backIcon = (ImageView) findViewById(R.id.action_back_iv);

		rightText = (TextView) findViewById(R.id.action_text_tv);
		rightIcon1 = (ImageView) findViewById(R.id.action_btn1_iv);
		rightIcon2 = (ImageView) findViewById(R.id.action_btn2_iv);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		tabIndicator = (TabPageIndicator)findViewById(R.id.indicator);

		rightLayout2.setVisibility(View.GONE);
		titleText.setText("视频分类");
		rightIcon1.setImageResource(R.drawable.search_n);
		
		backLayout.setOnClickListener(this);
		rightLayout1.setOnClickListener(this);
		
		fragments = new ArrayList<Fragment>();
		//create PageFragments
		for (int i = 0; i < TAB_TITLES.length; i++)
		{
			// Category ids are 1-based: tab index 0 gets category 1 and the last tab gets category
			// 6.
			fragments.add(PageFragmentNew.getInstance(getBaseContext(),i+1));
		}
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());		
		// With the offscreen limit set below to the number of pages, no tab's view is destroyed
		// while swiping, so each tab keeps its list and position.
		viewPager.setAdapter(pagerAdapter);
		// 设置OffscreenPageLimit
		viewPager.setOffscreenPageLimit(fragments.size());//allow cache
		// 将ViewPager关联给TabPageIndicator
		tabIndicator.setViewPager(viewPager);
		// The listener is set on the indicator rather than the pager, because setViewPager makes
		// the indicator the pager's page change listener and the indicator forwards events on.
		tabIndicator.setOnPageChangeListener(new PlayPageChangeListener(this));		
	}

	/**
	 * Puts the title bar back into the state onCreate leaves it in: second button hidden, title
	 * and search icon restored, click handlers attached.
	 */
	private void resetTitleBar()
	{
		rightLayout2.setVisibility(View.GONE);
		titleText.setText("视频分类");
		rightIcon1.setImageResource(R.drawable.search_n);

		backLayout.setOnClickListener(this);
		rightLayout1.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Empties the fragment list once finishing starts and tells the adapter that it now has zero
	 * pages.
	 */
	@Override
	public void finish()
	{
		super.finish();
		if (fragments!=null)
		{
			fragments.clear();
			pagerAdapter.notifyDataSetChanged();	
		}			
	}
	
	
	/**
	 * Only logs the key; the superclass still handles back and every other key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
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
	 * FragmentPagerAdapter calls getItem only for positions that have no fragment in the
	 * FragmentManager yet, so the list must be filled before the adapter is attached.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter 
	{

		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		@Override
		public Fragment getItem(int position) 
		{
			return fragments.get(position);//must pre-create all elements
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		
		@Override
		public CharSequence getPageTitle(int position) 
		{
			// The position must be below TAB_TITLES.length; this matches getCount only while
			// fragments holds one page per title.
			return TAB_TITLES[position];
		}
		
		
	}

	
	/**
	 * Dispatches on the view id; the second right button is hidden and does nothing.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.action_back_title_ll:
			finish();
			break;
		case R.id.action_btn1_ll:
			ActivityUtil.startActivity(this,new Intent(this,SearchActivity_new.class));
			break;
		case R.id.action_btn2_ll:
			break;		
		}
	}
	
	

}

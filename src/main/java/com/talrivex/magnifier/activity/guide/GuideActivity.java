/*
 * Runs the first-launch walkthrough: four guide pages in a ViewPager, with a row of dot
 * indicators. initViewPager builds the page list, and initIndicators then sizes its dot array from
 * that list, so onCreate must call them in that order. Page changes reach updateIndicator, which
 * moves the disabled (current) dot and keeps currentIndex in step. The guide button clears the
 * first-launch flag that SplashActivity checks, then opens MainActivity.
 */
package com.talrivex.magnifier.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.adapter.FragmentListAdapter;
import com.talrivex.magnifier.fragment.guide.GuideFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private ViewPager viewPager;
	private FragmentListAdapter pagerAdapter;
	/**
	 * Holds exactly the four guide pages; its size sets the valid page range and the number of
	 * indicator dots.
	 */
	private  ArrayList<Fragment> fragmentList;
	
	private GuideFragment fragment1,fragment2,fragment3,fragment4;
	/**
	 * Index of the page whose dot is currently disabled; the dots and updateIndicator depend on
	 * it.
	 */
	private int currentIndex = 0;
	/**
	 * Indicator dots, one per page; a disabled dot marks the current page and every other dot
	 * stays enabled.
	 */
	private ImageView[] imageViews;

	private void initViewPager(){
		
		fragment1 = new GuideFragment();
		fragment2 = new GuideFragment();
		fragment3 = new GuideFragment();
		fragment4 = new GuideFragment();
		
		
		fragment1.setGuideImage(R.drawable.guide_one_img, false);
		fragment2.setGuideImage(R.drawable.guide_two_img, false);
		fragment3.setGuideImage(R.drawable.guide_three_img, false);
		fragment4.setGuideImage(R.drawable.guide_four_img, false);
		
		fragment1.setSpeedText(R.string.guide_one_speed,R.string.guide_speed_one);
		fragment2.setSpeedText(R.string.guide_two_speed,R.string.guide_speed_two);
		fragment3.setSpeedText(R.string.guide_three_speed,R.string.guide_speed_three);
		fragment4.setSpeedText(R.string.guide_four_speed,R.string.guide_speed_four);
		
		
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(fragment3);
		fragmentList.add(fragment4);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(),fragmentList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// A limit of 4 is more than the three neighbours four pages can have, so every guide
		// fragment stays alive while swiping.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setCurrentItem(currentIndex);
		currentIndex = 0;
	}
	
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		updateIndicator(position);
	}
	
	private void updateIndicator(int pos){
		// Ignores positions outside 0..size-1 and reselecting the current page, so a dot is never
		// both disabled and re-enabled.
		if(pos < 0 || pos > (fragmentList.size()-1) || currentIndex==pos){
			return;
		}
		// Example: moving from page 0 to page 2 disables dot 2, re-enables dot 0 and sets
		// currentIndex to 2.
		imageViews[pos].setEnabled(false);
		imageViews[currentIndex].setEnabled(true);
		
		currentIndex = pos;
	}
	
	private void initIndicators(){
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.guide_bottom_ll);
		imageViews = new ImageView[fragmentList.size()];
		for(int i=0;i<fragmentList.size();i++){
			// Assumes the bottom layout's first fragmentList.size() children are ImageViews, one
			// per page in order.
			imageViews[i] = (ImageView) bottomLayout.getChildAt(i);
			imageViews[i].setEnabled(true);
		}
		// Starts the indicator on page 0 to match setCurrentItem in initViewPager.
		currentIndex = 0;
		imageViews[currentIndex].setEnabled(false);
	}
	
	@Override
	public void onBackPressed() {
		// Leaving with back does not clear the first-launch flag, so SplashActivity shows the
		// guide again next time.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide:
			
			// Clearing the flag before leaving makes SplashActivity go straight to the main screen
			// on later launches.
			AppPrefs.getInstance().setFirstLaunch(false);
			
			startActivity(new Intent(this, MainActivity.class));
			finish();
			
			break;

		default:
			break;
		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		PushAgent.getInstance(this).onAppStart();
		initViewPager();
		initIndicators();
		
		findViewById(R.id.btn_guide).setOnClickListener(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume calls are paired across the lifecycle.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

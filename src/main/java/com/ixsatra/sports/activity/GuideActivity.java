/*
 * Shows a three-page swipeable guide of GuideFragment pages in a ViewPager, and opens the login
 * screen once the user keeps swiping at the last page. initViews builds the fragments and attaches
 * OnGuidePageChangeListener, which reads the same fragments list to find the last page. enterLogin
 * starts LoginActivity, finishes this activity and writes a false first-use flag to shared
 * preferences.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.BasicFragmentPagerAdapter;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.widget.GuideFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 应用程序欢迎界面
 */
public class GuideActivity extends FragmentActivity implements GuideFragment.OnGuideFinishListener {
	
	
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private BasicFragmentPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initViews();
	
	}


	private void initViews() {
		viewPager=(ViewPager)findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();
		// Builds three pages, indexed 0 to 2, so the listener treats index 2 (fragments.size() -
		// 1) as the last page.
		for (int i = 0; i < 3 ; i++) {
			GuideFragment guideFragment = GuideFragment.newInstance(i);
			fragments.add(guideFragment);
		}
		pagerAdapter = new BasicFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new OnGuidePageChangeListener());
		
	}


	/**
	 * Called from the page listener on the second settled scroll event at the last page; finishing
	 * here means back does not return to the guide, and commit() writes the flag before returning.
	 */
	public void enterLogin() {
		Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
		startActivity(intent);
        finish();
        overridePendingTransition(R.anim.translate_right, R.anim.translate_left);
		SharedPrefHelper.getEditor().putBoolean("first_use", false).commit();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Runs on every destroy, including a back press, so this flag is cleared even when login
        // was never opened.
        SharedPrefHelper.getEditor().putBoolean("isFirstUse", false).commit();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume(); 
    }  
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(GuideActivity.this);
	}
	
	public class OnGuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Set by the first settled scroll event on the last page and cleared by onPageSelected
		 * when another page is chosen; the next settled event on the last page then calls
		 * enterLogin.
		 */
		private boolean swipedAtEnd = false;
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
			DebugLog.logi("GuideActivity", "onPageScrolled:" + arg0 + ":" + arg1 + ":" + arg2);
			// arg1 and arg2 are the offset fraction and pixels, so both zero means the pager rests
			// exactly on page arg0, and page 0 is excluded. Example with three pages: reaching
			// page 2 reports (2, 0, 0) and sets swipedAtEnd, and a later event again reporting (2,
			// 0, 0) calls enterLogin.
			if (arg1 == 0 && arg2 == 0 && arg0 != 0) {
			    if ((arg0 == (fragments.size() - 1))) {
			      //只在最后一页时做操作
                  if (swipedAtEnd) {
                    enterLogin();
                  } else {
                    swipedAtEnd = true;
                  }			      
			    }
			}
		}

		@Override
		public void onPageSelected(int arg0) { 
			DebugLog.logi("GuideActivity", "onPageSelected:" + arg0);
			if (arg0 != (fragments.size() - 1)) {
			    swipedAtEnd = false;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) { 
			DebugLog.logi("GuideActivity", "onPageScrollStateChanged:" + arg0);
		}

	}

}

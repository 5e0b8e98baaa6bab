/*
 * Shows one image page in a ViewPager. initViews inflates a page, starts loading a remote image
 * into it with caching off and a loading indicator, and stores the page in viewCache under key 0.
 * The adapter is created from that map after initViews, so page 0 already exists when it is
 * attached. Pressing back removes the pager's views, recycles the image bitmap, clears the cache
 * and references, then finishes the activity.
 */
package com.ixsatra.sports.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.TestAdapter;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.HashMap;

public class TestActivity extends BaseActivity
{
	ViewPager viewPager = null;
	TestAdapter pagerAdapter;
	/**
	 * Maps a page position to its inflated page view; only position 0 is ever filled.
	 */
	HashMap<Integer, ViewGroup> viewCache = new HashMap<Integer, ViewGroup>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		viewPager = (ViewPager)findViewById(R.id.pager);        
		// This array is filled but never read; the image URL is passed again in initViews.
		String[] ppp = new String[1];
		ppp[0] = "http://img.example/res/img/20150109/1829/large_f3d5869b.jpg";
		
        initViews();
        pagerAdapter = new TestAdapter(this.viewCache);
        viewPager.setAdapter(this.pagerAdapter);
	}

	public void initViews()
	{
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.test_item, null);
        RemoteImageView item = (RemoteImageView) view.findViewById(R.id.view);
        item.setDrawingCacheEnabled(false);
        item.setCacheEnabled(false);
        item.setShowLoading(true);
        item.loadImage("http://img.example/res/img/20150109/1829/large_f3d5869b.jpg");
        this.viewCache.put(0, view);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back tears down the page once; a later back event finds the pager already cleared
		// and is consumed without further work.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (this.viewPager == null)
			{
				return true;
			}
			this.viewPager.removeAllViews();
			ViewGroup vgroup = this.viewCache.get(0);
			// Assumes the RemoteImageView is the first child of the inflated page layout.
			RemoteImageView item = (RemoteImageView) vgroup.getChildAt(0);
			item.recycleBitmap();
			vgroup.removeAllViews();
			
			this.viewCache.clear();
			
			this.pagerAdapter = null;
			this.viewPager = null;
			
			// Only requests a collection after the bitmap and references are dropped; the runtime
			// may ignore the request.
			System.gc();
			
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);			
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}

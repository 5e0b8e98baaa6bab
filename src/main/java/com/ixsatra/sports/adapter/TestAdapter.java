/*
 * Pages a caller-built map of ViewGroups in a ViewPager, looking each page up by its integer
 * index. The page count is fixed to the map's size at construction, so keys are expected to run
 * from 0 to size-1. Later changes to the map do not alter the count, and destroyItem leaves views
 * attached.
 */
package com.ixsatra.sports.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class TestAdapter extends PagerAdapter {

	int count;
	HashMap<Integer, ViewGroup> views;

	public TestAdapter(HashMap<Integer, ViewGroup> views) {
		super();
		count = views.size();
		this.views = views;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int index) {
		((ViewPager) container).addView(views.get(index), 0);
		return views.get(index);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {

		return view == (View) obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
	}

}

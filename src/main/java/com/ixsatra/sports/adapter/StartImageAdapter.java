/*
 * Pages a set of drawable resources full-screen in a ViewPager, with one ImageView per page. Each
 * page view is built once, kept in viewCache by position and left in place by destroyItem, so
 * paging back reuses it. The class has no constructor, so code in its package must set count,
 * drawableIds and a non-null viewCache before the pager asks for a page.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

public class StartImageAdapter extends PagerAdapter {

	int count;
	Context context;
	int[] drawableIds;
	HashMap<Integer, View> viewCache;

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View rootView;
		if (viewCache.containsKey(position))
			rootView = viewCache.get(position);
		else {
			rootView = new ImageView(context);
			rootView.setBackgroundDrawable(context.getResources().getDrawable(drawableIds[position]));
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootView.setLayoutParams(layoutParams);
			viewCache.put(position, rootView);
		}
		// A cached view may still be attached from an earlier pass, and addView throws for a child
		// that already has a parent, so the view is detached first.
		ViewGroup itemViewGroup = (ViewGroup) rootView.getParent();
		if (itemViewGroup != null) {
			itemViewGroup.removeView(rootView);
		}
		((ViewPager) container).addView(rootView, 0);
		return rootView;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == (View) obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
	}
}

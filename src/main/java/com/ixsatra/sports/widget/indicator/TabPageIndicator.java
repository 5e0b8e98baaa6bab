/*
 * Wraps a CommonTabLayout in a horizontal scroll view so a long row of titles can scroll. Titles
 * and selection callbacks pass straight through to the inner layout, and the ItemListener index is
 * handed on unchanged.
 */
package com.ixsatra.sports.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.ixsatra.sports.listener.ItemListener;
import com.ixsatra.sports.widget.CommonTabLayout;

import java.util.List;

/**
 * Horizontally scrolling row of category tabs; selecting one reports its index.
 */
public class TabPageIndicator extends HorizontalScrollView {

	public interface TabSelectListener {
		void onTabSelected(int position);
	}

	private final CommonTabLayout tabLayout;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches a short tab row to the full width, while a wider row scrolls.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new CommonTabLayout(context, null);
		tabLayout.setShowIndicator(true);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabTitles(List<String> titles) {
		// Copies the list into an array; a null list throws.
		tabLayout.setTitles(titles.toArray(new String[titles.size()]));
	}

	public void setOnTabSelectListener(final TabSelectListener listener) {
		tabLayout.setOnTabSelectedListener(new ItemListener() {
			@Override
			public void onSelected(int index) {
				listener.onTabSelected(index);
			}
		});
	}

	/**
	 * Same as setOnTabSelectListener.
	 */
	public void setTabSelectListener(TabSelectListener listener) {
		setOnTabSelectListener(listener);
	}
}
